/*
 * Converts server message payloads (a pushed raw message, a single sync message, or a batch of
 * sync messages) into MessageEntity objects attached to their conversations. Each entry point
 * takes the UTF-8 JSON body, create time and server id from the protobuf and calls parseMessage.
 * parseMessage validates the JSON, fills in defaults for target type and app keys, resolves the
 * content type, and sets direction and status. A single message then goes through toMessage, which
 * finds the conversation through findConversation and has it save the entity; a batch goes through
 * buildMessages, which counts unread messages and passes the sorted list to the conversation's
 * roamMessages. Bad input is logged, in most cases reported through MessageNotifier as a message
 * event, and turned into a null result.
 */
package cn.jpush.im.android.message;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.conversation2.ConversationManager;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.protocol.proto.ReceiptProto.MessageReceipt;
import cn.jpush.im.android.protocol.proto.ReceiveProto.RawMessage;
import cn.jpush.im.android.protocol.proto.SyncProto.SyncMessage;

import com.google.gson.jpush.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: every member is static, and the shared STRINGS table is filled once by
 * the static initializer.
 */
public final class MessageConverter {

    /**
     * Table of 23 strings used as log tags, log texts and error texts. Index 1 is the first
     * argument of each Logger call here, and index 5 is the text posted with event 871315.
     */
    private static final String[] STRINGS;

    // 字符串表解码
    static {
        String[] strings = new String[23];
        String encoded = "";
        int step = -1;
        int index = 0;
        String[] result = strings;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position;
            int skipDecode;
            if (length <= 1) {
                position = 0;
                skipDecode = 0;
            } else {
                position = 0;
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    int charIndex = position;
                    char[] source = chars;
                    while (true) {
                        char ch = chars[charIndex];
                        int key;
                        // The XOR key cycles through five values by position, so position 7 uses
                        // the same key as position 2, because 7 % 5 = 2.
                        switch (position % 5) {
                            case 0:
                                key = 95;
                                break;
                            case 1:
                                key = 50;
                                break;
                            case 2:
                                key = 110;
                                break;
                            case 3:
                                key = 50;
                                break;
                            default:
                                key = 54;
                                break;
                        }
                        chars[charIndex] = (char) (key ^ ch);
                        position++;
                        if (length != 0) {
                            break;
                        }
                        charIndex = length;
                        chars = source;
                    }
                    chars = source;
                    skipDecode = 1;
                    continue;
                }
                if (length <= position) {
                    String decoded = new String(chars).intern();
                    // step picks the slot for the decoded string. The first pass (step -1, the
                    // default case) writes slot 0, and each later case writes the next slot and
                    // advances step, so 23 passes fill slots 0 to 22 in order.
                    switch (step) {
                        case 0:
                            strings[index] = decoded;
                            encoded = "";
                            step = 1;
                            index = 2;
                            strings = result;
                            continue outer;
                        case 1:
                            strings[index] = decoded;
                            encoded = "";
                            step = 2;
                            index = 3;
                            strings = result;
                            continue outer;
                        case 2:
                            strings[index] = decoded;
                            encoded = "";
                            step = 3;
                            index = 4;
                            strings = result;
                            continue outer;
                        case 3:
                            strings[index] = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            strings = result;
                            continue outer;
                        case 4:
                            strings[index] = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            strings = result;
                            continue outer;
                        case 5:
                            strings[index] = decoded;
                            index = 7;
                            encoded = "";
                            step = 6;
                            strings = result;
                            continue outer;
                        case 6:
                            strings[index] = decoded;
                            index = 8;
                            encoded = "";
                            step = 7;
                            strings = result;
                            continue outer;
                        case 7:
                            strings[index] = decoded;
                            index = 9;
                            encoded = "";
                            step = 8;
                            strings = result;
                            continue outer;
                        case 8:
                            strings[index] = decoded;
                            index = 10;
                            encoded = "";
                            step = 9;
                            strings = result;
                            continue outer;
                        case 9:
                            strings[index] = decoded;
                            index = 11;
                            encoded = "";
                            step = 10;
                            strings = result;
                            continue outer;
                        case 10:
                            strings[index] = decoded;
                            index = 12;
                            encoded = "";
                            step = 11;
                            strings = result;
                            continue outer;
                        case 11:
                            strings[index] = decoded;
                            index = 13;
                            encoded = "";
                            step = 12;
                            strings = result;
                            continue outer;
                        case 12:
                            strings[index] = decoded;
                            index = 14;
                            encoded = "";
                            step = 13;
                            strings = result;
                            continue outer;
                        case 13:
                            strings[index] = decoded;
                            index = 15;
                            encoded = "";
                            step = 14;
                            strings = result;
                            continue outer;
                        case 14:
                            strings[index] = decoded;
                            index = 16;
                            encoded = "";
                            step = 15;
                            strings = result;
                            continue outer;
                        case 15:
                            strings[index] = decoded;
                            index = 17;
                            encoded = "";
                            step = 16;
                            strings = result;
                            continue outer;
                        case 16:
                            strings[index] = decoded;
                            index = 18;
                            encoded = "";
                            step = 17;
                            strings = result;
                            continue outer;
                        case 17:
                            strings[index] = decoded;
                            index = 19;
                            encoded = "";
                            step = 18;
                            strings = result;
                            continue outer;
                        case 18:
                            strings[index] = decoded;
                            index = 20;
                            encoded = "";
                            step = 19;
                            strings = result;
                            continue outer;
                        case 19:
                            strings[index] = decoded;
                            index = 21;
                            encoded = "";
                            step = 20;
                            strings = result;
                            continue outer;
                        case 20:
                            strings[index] = decoded;
                            index = 22;
                            encoded = "";
                            step = 21;
                            strings = result;
                            continue outer;
                        case 21:
                            strings[index] = decoded;
                            // STRINGS is assigned only after slot 22 is written, so the field is
                            // set once, with every slot filled.
                            STRINGS = result;
                            break outer;
                        default:
                            strings[index] = decoded;
                            encoded = "";
                            step = 0;
                            index = 1;
                            strings = result;
                            continue outer;
                    }
                }
                skipDecode = 0;
            }
        }
    }

    /**
     * Attaches a parsed entity to its conversation and stores it there. Returns null for a null
     * entity, or when findConversation yields no conversation.
     */
    private static Message toMessage(MessageEntity entity) {
        if (entity == null) {
            return null;
        }

        ConversationImpl conversation = findConversation(entity);
        if (conversation == null) {
            Logger.warn(STRINGS[1], STRINGS[0]);
            return null;
        }

        // The flag is true only for an incoming, non-custom message whose create time is above the
        // conversation's read mark; buildMessages uses the same test for its unread count. The
        // entity that saveReceivedMessage returns replaces the parsed one, so the target info
        // below is set on the returned object.
        entity = conversation.saveReceivedMessage(entity, entity.getDirect() == MessageDirect.receive
                && entity.getContentType() != ContentType.custom && entity.getCreateTime() > conversation.getReadMsgId());
        entity.setTargetInfo(conversation.getTargetInfo());

        return entity;
    }

    /**
     * Direction is send when the sender uid equals the logged-in uid, and receive otherwise. No
     * sending options are passed. A null message, an empty body, or any exception while parsing or
     * storing logs an error, posts event 871315 with STRINGS[5] and returns null.
     */
    public static Message fromRawMessage(RawMessage rawMessage, int unreceiptCnt) {
        if (rawMessage != null) {
            MessageDirect direct = rawMessage.getFromUid() == IMConfig.getUid() ?
                    MessageDirect.send : MessageDirect.receive;
            // Only the message's content bytes are read here, decoded as UTF-8; an empty result is
            // handled like a null message.
            String msgBody = rawMessage.getContent().toStringUtf8();
            if (!TextUtils.isEmpty(msgBody)) {
                try {
                    Logger.debug(STRINGS[1], STRINGS[2] + msgBody);
                    long createTime = rawMessage.getCreateTime();
                    long msgServerId = rawMessage.getMsgId();
                    // createTime is passed twice: once as the message time and once as the receipt
                    // time, which parseMessage uses only for sent messages. A null entity from
                    // parseMessage throws nothing here; toMessage turns it into null.
                    MessageEntity messageEntity = parseMessage(msgBody, direct, createTime, msgServerId, unreceiptCnt, createTime, null, true);
                    Message message = toMessage(messageEntity);
                    Logger.debug(STRINGS[1], STRINGS[3] + message);
                    return message;
                } catch (Exception e) {
                    // Any exception from parsing, content building or saving ends here, and it is
                    // reported with the same event code and text as a missing body.
                    Logger.exception(STRINGS[1], STRINGS[4] + e.getMessage(), e);
                    MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[5], null);
                }
            } else {
                Logger.error(STRINGS[1], STRINGS[6]);
                MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[5], null);
            }
        } else {
            Logger.error(STRINGS[1], STRINGS[6]);
            MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[5], null);
        }

        return null;
    }

    /**
     * Follows the same flow as fromRawMessage, except that the body comes from the sync content
     * and the notification settings of the sync message are copied into a MessageSendingOptions
     * attached to the entity.
     */
    public static Message fromSyncMessage(SyncMessage syncMessage, int unreceiptCnt) {
        if (syncMessage != null) {
            MessageDirect direct = syncMessage.getFromUid() == IMConfig.getUid() ?
                    MessageDirect.send : MessageDirect.receive;
            String msgBody = syncMessage.getContent().getMsgBody().toStringUtf8();
            if (!TextUtils.isEmpty(msgBody)) {
                try {
                    Logger.debug(STRINGS[1], STRINGS[2] + msgBody);
                    long createTime = syncMessage.getCreateTime();
                    long msgServerId = syncMessage.getMsgId();
                    MessageSendingOptions option = new MessageSendingOptions();
                    // The server flag is the negative form, so it is inverted: a false
                    // noNotification gives showNotification true.
                    option.setShowNotification(!syncMessage.getMsgOption().getNoNotification());
                    option.setCustomNotificationEnabled(syncMessage.getContent().getNotification().getEnabled());
                    option.setNotificationTitle(syncMessage.getContent().getNotification().getTitle().toStringUtf8());
                    option.setNotificationText(syncMessage.getContent().getNotification().getText().toStringUtf8());
                    option.setNotificationAtPrefix(syncMessage.getContent().getNotification().getAtPrefix().toStringUtf8());
                    MessageEntity messageEntity = parseMessage(msgBody, direct, createTime, msgServerId, unreceiptCnt, createTime, option, true);
                    Message message = toMessage(messageEntity);
                    Logger.debug(STRINGS[1], STRINGS[3] + message);
                    return message;
                } catch (Exception e) {
                    Logger.exception(STRINGS[1], STRINGS[4] + e.getMessage(), e);
                    MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[5], null);
                }
            } else {
                Logger.error(STRINGS[1], STRINGS[6]);
                MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[5], null);
            }
        } else {
            Logger.error(STRINGS[1], STRINGS[6]);
            MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[5], null);
        }

        return null;
    }

    /**
     * entity 里面已经设置了 serverMessage / createTime / content / direct
     *
     * @param messageBody 消息 Json
     * @return Message 对象 json 没问题则有值，否则返回 null
     */
    public static MessageEntity parseMessage(String messageBody, MessageDirect direct, long createTime, long serverMessageId, int unreceiptCnt, long receiptTime, MessageSendingOptions options, boolean showError) {
        // Returns null when the JSON yields no entity or fails a check. Otherwise it returns the
        // same entity, with server time and id, defaults, content, direction, options and status
        // filled in. showError controls only whether failures are posted to MessageNotifier; they
        // are logged in every case.
        MessageEntity entity = JsonUtil.fromJson(messageBody, MessageEntity.class);
        // An unparseable body is only warned about and returns null. No event is posted here, even
        // when showError is true.
        if (entity == null) {
            Logger.warn(STRINGS[1], STRINGS[21]);
            return null;
        }

        int messageVersion = entity.getVersion();
        String targetId = entity.getTargetID();
        String fromId = entity.getFromID();
        String contentType = entity.getContentTypeString();
        JsonElement contentJson = entity.getContentJson();

        // Required fields are a version above zero, non-empty target and sender ids, a content
        // type name and content JSON. The log line that follows prints each of them, so the
        // missing field can be seen.
        if (messageVersion <= 0
                || StringUtil.isEmpty(targetId)
                || StringUtil.isEmpty(fromId)
                || contentType == null
                || contentJson == null) {
            String errMsg = STRINGS[12];
            Logger.error(STRINGS[1], STRINGS[11]
                    + errMsg
                    + STRINGS[17] + messageVersion
                    + STRINGS[13] + targetId
                    + STRINGS[14] + fromId
                    + STRINGS[22] + contentType
                    + STRINGS[16] + contentJson);
            if (showError) {
                MessageNotifier.getInstance().postMessageEvent(871314, errMsg, null);
            }
            return null;
        }

        // 消息 version 检查, 当前支持 1
        if (1 != entity.getVersion()) {
            // A version that passes the positive check but is not 1 is rejected with event 871313;
            // for example, version 2.
            String errMsg = STRINGS[10];
            Logger.error(STRINGS[1], STRINGS[11] + errMsg + STRINGS[17] + entity.getVersion());
            if (showError) {
                MessageNotifier.getInstance().postMessageEvent(871313, errMsg, null);
            }
            return null;
        }

        // Only group and chatroom targets are checked. A target id such as "abc" makes parseLong
        // throw, and the message is dropped with event 871315.
        if (ConversationType.group == entity.getTargetType() || ConversationType.chatroom == entity.getTargetType()) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                //群id 和 聊天室 id 必须是 long 类型, 这里做一次兼容检查
                String errMsg = STRINGS[5];
                Logger.error(STRINGS[1], STRINGS[18]);
                if (showError) {
                    MessageNotifier.getInstance().postMessageEvent(871315, errMsg, null);
                }
                return null;
            }
        }

        // Defaults are written back into the entity as well as the locals, so later code that
        // reads the entity sees them.
        ConversationType targetType = entity.getTargetType();
        String targetAppKey = entity.getTargetAppKey();
        String fromAppKey = entity.getFromAppKey();
        if (targetType == null) {
            //消息的会话类型丢失，默认设为 single
            Logger.info(STRINGS[1], STRINGS[15]);
            targetType = ConversationType.single;
            entity.setTargetType(targetType);
        }

        // Only a single-chat target with no app key is given the current app key from
        // JCoreInterface. Group and chatroom targets keep the app key the JSON held.
        if (targetType == ConversationType.single) {
            if (StringUtil.isEmpty(targetAppKey)) {
                targetAppKey = JCoreInterface.getAppKey();
                entity.setTargetAppKey(targetAppKey);
            }
        }
        // A missing sender app key is defaulted for every conversation type. The incoming
        // single-chat branch below copies this value into the target app key.
        if (StringUtil.isEmpty(fromAppKey)) {
            Logger.info(STRINGS[1], STRINGS[19]);
            fromAppKey = JCoreInterface.getAppKey();
            entity.setFromAppKey(fromAppKey);
        }

        // The server-side create time and message id overwrite any values the JSON carried.
        entity.setCreateTime(createTime);
        entity.setServerMessageId(serverMessageId);

        ContentType type;
        try {
            // valueOf is case-sensitive and throws IllegalArgumentException for any name that is
            // not an enum constant.
            type = ContentType.valueOf(contentType);
        } catch (IllegalArgumentException e) {
            Logger.warn(STRINGS[1], STRINGS[20]);
            type = ContentType.unknown;
            entity.rawJson = messageBody; //unknown类型的消息提取raw json
        }
        entity.setContentType(type);
        // The original type name is kept even when the enum falls back to unknown, so the sender's
        // type string is not lost.
        entity.setContentTypeString(contentType);
        // Content is built from the JSON with the resolved type, so an unrecognised type is passed
        // to MessageContent.fromJson as ContentType.unknown.
        entity.setContent(MessageContent.fromJson(contentJson, type));

        entity.setDirect(direct);

        entity.setMessageSendingOptions(options);

        // A sent message gets status send_success along with its receipt count and time. A
        // receiptTime of 0 falls back to createTime; for example, a synced message with no receipt
        // record gets an unreceiptMtime equal to its create time.
        if (direct == MessageDirect.send) {
            entity.setStatus(MessageStatus.send_success);
            entity.setUnreceiptCnt(unreceiptCnt);
            entity.setUnreceiptMtime(receiptTime != 0l ? receiptTime : createTime);
        } else {
            // For an incoming single chat, the target id, app key and name are replaced with the
            // sender's, so findConversation later resolves the conversation by the sender.
            if (targetType == ConversationType.single) {
                entity.setTargetAppKey(entity.getFromAppKey());
                entity.setTargetID(entity.getFromID());
                entity.setTargetName(entity.getFromName());
            }

            // Content that needs auto-download on receipt starts as receive_fail. Any other
            // content, including null content, starts as receive_success.
            if (entity.getContent() != null && entity.getContent().needAutoDownloadWhenRecv()) {
                entity.setStatus(MessageStatus.receive_fail);
            } else {
                entity.setStatus(MessageStatus.receive_success);
            }
        }

        return entity;
    }

    /**
     * Converts a batch of synced messages and passes them to one conversation's roamMessages.
     * Messages that fail to parse are skipped. Returns null when no message parses or no
     * conversation is found; otherwise it returns whatever roamMessages returns.
     */
    public static List<MessageEntity> buildMessages(long key, List<SyncMessage> syncMessages,
                                                    Map<Long, MessageReceipt> receiptMap,
                                                    Collection<Long> seqSet,
                                                    Collection<Long> needReceipt) {
        long uid = IMConfig.getUid();
        List<MessageEntity> messages = new ArrayList<>();
        int unreadCnt = 0;
        MessageEntity lastMessage = null;
        ConversationImpl conversation = null;
        for (SyncMessage msg : syncMessages) {
            // Each message gets its own options object built from its own notification settings,
            // so options are never shared between entities.
            MessageSendingOptions options = new MessageSendingOptions();
            options.setShowNotification(!msg.getMsgOption().getNoNotification());
            options.setCustomNotificationEnabled(msg.getContent().getNotification().getEnabled());
            options.setNotificationTitle(msg.getContent().getNotification().getTitle().toStringUtf8());
            options.setNotificationText(msg.getContent().getNotification().getText().toStringUtf8());
            options.setNotificationAtPrefix(msg.getContent().getNotification().getAtPrefix().toStringUtf8());
            MessageEntity entity;
            // A message sent by the local uid looks up its receipt by server message id. With no
            // entry in receiptMap, it keeps count 0 and time 0, and parseMessage then uses the
            // create time as the receipt time.
            if (msg.getFromUid() == uid) {
                MessageReceipt receipt = receiptMap.get(msg.getMsgId());
                int unreceived = 0;
                long receiptTs = 0;
                if (receipt != null) {
                    unreceived = receipt.getUnreceiptCount();
                    receiptTs = receipt.getMtime();
                    Logger.debug(STRINGS[1], STRINGS[8] + unreceived + STRINGS[7] + receiptTs);
                }
                entity = parseMessage(msg.getContent().getMsgBody().toStringUtf8(), MessageDirect.send,
                        msg.getCreateTime(), msg.getMsgId(), unreceived, receiptTs, options, true);
            } else {
                // Incoming messages always get an unreceipt count of 0 and a receipt time of 0,
                // which parseMessage ignores for the receive direction.
                entity = parseMessage(msg.getContent().getMsgBody().toStringUtf8(), MessageDirect.receive,
                        msg.getCreateTime(), msg.getMsgId(), 0, 0, options, true);
            }
            if (entity != null) {
                messages.add(entity);
                // The lookup is repeated for each parsed entity until one succeeds; after that,
                // every later entity is counted and given target info against that same
                // conversation.
                if (conversation == null) {
                    conversation = findConversation(entity);
                }
                if (conversation != null) {
                    // A message counts as unread when it is incoming, not custom, newer than the
                    // read mark, and its server id is in seqSet. For example, three incoming text
                    // messages newer than the read mark, with only two of their ids in seqSet,
                    // give unreadCnt 2.
                    if (entity.getDirect() == MessageDirect.receive && entity.getContentType() != ContentType.custom
                            && entity.getCreateTime() > conversation.getReadMsgId() && seqSet.contains(entity.getServerMessageId())) {
                        unreadCnt += 1;
                    }
                    entity.setTargetInfo(conversation.getTargetInfo());
                }
                // lastMessage keeps the greatest create time. On a tie, the entity seen first is
                // kept, because the comparison is strict.
                if (lastMessage != null) {
                    if (entity.getCreateTime() > lastMessage.getCreateTime()) {
                        lastMessage = entity;
                    }
                } else {
                    lastMessage = entity;
                }
            }
        }
        // An empty input list, or one where no message parses, returns null before any
        // conversation is contacted.
        if (messages.isEmpty()) {
            Logger.warn(STRINGS[1], STRINGS[9]);
            return null;
        }

        // conversation is still null here only if the lookup failed for every parsed entity.
        if (conversation == null) {
            Logger.warn(STRINGS[1], STRINGS[0]);
            return null;
        }

        // Sorting does not change lastMessage or unreadCnt, which were computed on the unsorted
        // list.
        Collections.sort(messages, new Comparators.MessageComparator());
        // key, seqSet and needReceipt are passed through unchanged, together with the sorted
        // entities and the values computed above.
        return conversation.roamMessages(key, messages, seqSet, needReceipt, lastMessage, unreadCnt);
    }

    /**
     * Requests the conversation from ConversationManager.createConversation using the entity's
     * target type, id, app key, display name and create time. On success, it sets a sender name on
     * the conversation: the sender's name for a single chat, and the target's display name
     * otherwise. Returns null when the manager returns null.
     */
    private static ConversationImpl findConversation(MessageEntity entity) {

        String targetId = entity.getTargetID();
        String targetDisplayName = entity.getTargetName();
        String targetAppKey = entity.getTargetAppKey();
        ConversationType conversationType = entity.getTargetType();

        ConversationImpl conversation = ConversationManager.getInstance().createConversation(conversationType, targetId,
                targetAppKey, targetDisplayName, entity.getCreateTime());
        if (conversation == null) {
            conversation = null;
        } else {
            if (conversationType == ConversationType.single) {
                conversation.setSenderName(entity.getFromName());
            } else {
                conversation.setSenderName(targetDisplayName);
            }
        }

        return conversation;
    }
}
