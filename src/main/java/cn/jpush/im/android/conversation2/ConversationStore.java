/*
 * Persists chat conversations of the single, group and chatroom kinds in a database through
 * DbOperations, and turns them back into ConversationImpl or ChatRoomConversation objects. Rows
 * are matched by a key of type and target id, plus the target app key for every kind except group
 * and chatroom; buildKeyClause and buildKeyArgs produce that key together. obtainConversation is
 * the main entry: under a shared lock it either gets a conversation from ConversationManager or
 * builds one, sets its title and avatar, and updates or inserts its row. Reads go the other way: a
 * cursor row becomes an object in readConversation, which also fixes the title and may write back
 * a missing app key. Each helper that takes a cursor closes it before returning.
 */
package cn.jpush.im.android.conversation2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatRoomConversation;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.conversation2.schema.TableSchema;
import cn.jpush.im.android.message.ConversationCache;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SelectionBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationStore {
    /**
     * Text constants looked up by index across the class; filled once in the static block, so an
     * index here matches the same index in the encoded array.
     */
    private static final String[] strings;

    /**
     * Monitor used only by obtainConversation, so two threads asking for the same new conversation
     * cannot both build it and both write its row.
     */
    private static final Object lock;

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""};
        // Runs at class load, before any method can read strings, and keeps each entry at the same
        // index as its source.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = ConversationStore.decode(encoded[i]);
        }
        lock = new Object();
    }

    /**
     * 按位置循环异或密钥, 还原加密的字符串常量
     */
    private static String decode(String value) {
        // Each char is XORed with a key chosen by its position modulo 5 (43, 14, 93, 50, 58), so
        // the cycle restarts every five chars; for example index 7 gives 7 % 5 = 2 and key 93.
        // Since XOR undoes itself, running it twice returns the input. The result is interned, so
        // equal constants share one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    public static List<String> listConversationKeys() {
        // Only the column that toContentValues fills from getOwnerUsername is fetched, and
        // readOwnerUsernames reads back that same column.
        String[] projection = {strings[29]};
        Cursor cursor = DbOperations.query(strings[4], projection, null, null, null, null);
        return ConversationStore.readOwnerUsernames(cursor);
    }

    /**
     * 根据用户 Id 或 group id 获取会话 对象
     */
    protected static ConversationImpl findConversation(ConversationType type, String targetId, String appkey) {
        // A null type or target id cannot form a key, so the lookup is skipped and logged; appkey
        // may be null and is only needed for non-group kinds.
        if (type == null || targetId == null) {
            Logger.warn(strings[10], strings[12] + type + strings[15] + targetId + strings[14] + appkey);
            return null;
        } else if (!FeatureFlags.isEnabled(strings[13])) {
            // When the strings[13] flag is off, the lookup acts as if no conversation exists.
            return null;
        } else {
            String selectionWithArgs = ConversationStore.buildKeyClause(type);
            String[] args = ConversationStore.buildKeyArgs(type, targetId, appkey);
            String[] projection = null;
            // The query is ordered by strings[16], the same order that loadAllConversations uses,
            // and only the first row of the result is turned into an object.
            Cursor cursor = DbOperations.query(strings[4], projection, selectionWithArgs, args, null, strings[16]);
            return ConversationStore.readFirstConversation(cursor);
        }
    }

    /**
     * The id is the decimal form of the absolute hash of the two strings joined together, so the
     * same pair always yields the same id. For example, username "a" and appKey "b" join to "ab",
     * whose hash is 97 * 31 + 98 = 3105, giving "3105". A null part joins as the text "null".
     */
    public static String buildConversationId(String username, String appKey) {
        Logger.debug(strings[10], strings[59] + username + strings[58] + appKey);
        Logger.debug(strings[10], strings[60] + String.valueOf(Math.abs((username + appKey).hashCode())));
        return String.valueOf(Math.abs((username + appKey).hashCode()));
    }

    static Task<Boolean> deleteConversation(ConversationType type, String targetId, String targetAppKey, final String messageTable) {
        // Returns a finished false task rather than touching the database when the key cannot be
        // built.
        if (type == null || targetId == null) {
            Logger.warn(strings[10], strings[44] + type + strings[9] + targetId
                    + strings[45] + targetAppKey);
            return Task.forResult(false);
        }

        String selection = ConversationStore.buildKeyClause(type);
        String[] args = ConversationStore.buildKeyArgs(type, targetId, targetAppKey);
        return DbOperations.deleteRows(strings[4], selection, args)
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> task) throws Exception {
                        // The message table and cache entry are cleared only after the row delete
                        // reports success, so a failed delete leaves both in place.
                        Boolean result = task.getResult();
                        if (result) {
                            if (messageTable != null) {
                                MessageDao.delete(messageTable);
                            }
                            // The cache is keyed by the same type, id and app key that chose the
                            // row, so both stores forget the conversation together.
                            ConversationCache.remove(type, targetId, targetAppKey);
                        }
                        return result;
                    }
                });
    }

    /**
     * Appends to the caller's list and returns that same list, so existing entries stay in front.
     * Each row is cast unchecked to T, so the caller's element type must accept what
     * readConversation builds.
     */
    private static <T extends Conversation> List<T> fillConversations(Cursor cursor, List<T> list) {
        // A null or empty cursor leaves the list unchanged, and a non-null one is still closed.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    list.add((T) ConversationStore.readConversation(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * With no selection, every row the query returns is read, in strings[16] order.
     */
    protected static <T extends Conversation> List<T> loadAllConversations(List<T> list) {
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = strings[16];
        String[] projection = null;
        Cursor cursor = DbOperations.query(strings[4], projection, selection, selectionArgs, null, sortOrder);
        return ConversationStore.fillConversations(cursor, list);
    }

    /**
     * db 封装
     */
    protected static Task<Boolean> updateTitle(ConversationType type, String targetId, String appKey, String title) {
        ContentValues values = new ContentValues();
        // Only the title column is set, so updateConversation changes that single field in the
        // matched row.
        values.put(strings[28], title);

        return ConversationStore.updateConversation(type, targetId, appKey, values);
    }

    /**
     * db 封装
     */
    protected static boolean updateExtra(ConversationType type, String targetId, String appKey, String extra) {
        ContentValues values = new ContentValues();
        values.put(strings[23], extra);

        // Goes through the synchronous update, so the caller gets a boolean now instead of a Task.
        return ConversationStore.updateConversationValues(type, targetId, appKey, values);
    }

    /**
     * Picks a title from a fixed priority list and sets the avatar path when a local avatar file
     * exists. For single chats the order is messageInfo, then the user's note name, then nickname,
     * then the target id. For groups it is messageInfo, then the group name, then
     * groupInfo.getDisplayName, then the target id. For chatrooms it is messageInfo, then the
     * target id.
     */
    private static void applyDisplayName(ConversationImpl conversation, String messageInfo) {
        ConversationType type = conversation.getType();
        String targetId = conversation.getTargetId();
        String appKey = conversation.getTargetAppKey();
        File avatarFile = null;
        if (ConversationType.single == type) {
            // The avatar is taken only from the locally known user, so a user missing from
            // UserInfoManager leaves the avatar path unset.
            UserInfo user = UserInfoManager.getInstance().getUserByName(targetId, appKey);
            // 应用本地信息
            if (user != null) {                    // 头像以本地为准
                avatarFile = user.getAvatarFile();
                if (!(TextUtils.isEmpty(messageInfo))) {
                    Logger.debug(strings[10], strings[42] + messageInfo);
                    conversation.setTitle(messageInfo);
                } else if (!TextUtils.isEmpty(user.getNotename())) {
                    Logger.debug(strings[10], strings[40] + user.getNotename());
                    conversation.setTitle(user.getNotename());
                } else if (!TextUtils.isEmpty(user.getNickname())) {
                    Logger.debug(strings[10], strings[43] + user.getNickname());
                    conversation.setTitle(user.getNickname());
                } else {// 如果本地信息为空，则显示username
                    Logger.debug(strings[10], strings[37]);
                    conversation.setTitle(targetId);
                }
            } else {
                if (!TextUtils.isEmpty(messageInfo)) {
                    Logger.debug(strings[10], strings[42] + messageInfo);
                    conversation.setTitle(messageInfo);
                } else {
                    Logger.debug(strings[10], strings[35]);
                    conversation.setTitle(targetId);
                }
            }
        } else if (ConversationType.group == type) {
            // Requires a numeric target id; Long.parseLong throws NumberFormatException otherwise,
            // which obtainConversation screens for before calling here.
            long groupId = Long.parseLong(conversation.getTargetId());
            GroupInfo2 groupInfo = GroupInfoCache.getInstance().getGroupInfo(groupId);
            if (groupInfo != null) {
                avatarFile = groupInfo.getAvatarFile();
            }
            if (!TextUtils.isEmpty(messageInfo)) {
                Logger.debug(strings[10], strings[42] + messageInfo);
                conversation.setTitle(messageInfo);
            } else if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                Logger.debug(strings[10], strings[36] + groupInfo.getGroupName());
                conversation.setTitle(String.valueOf(groupInfo.getGroupName()));
            } else if (groupInfo != null) {
                Logger.debug(strings[10], strings[39]);
                // Reached only when a group is known but has an empty name; messageInfo is passed
                // through, and it is empty at this point.
                conversation.setTitle(groupInfo.getDisplayName(messageInfo));
            } else {
                Logger.debug(strings[10], strings[41]);
                conversation.setTitle(targetId);
            }
        } else if (ConversationType.chatroom == type) {
            if (!TextUtils.isEmpty(messageInfo)) {
                Logger.debug(strings[10], strings[42] + messageInfo);
                conversation.setTitle(messageInfo);
            } else {
                conversation.setTitle(targetId);
            }
        }
        // The path is set only for a file that exists on disk, so a stale file reference does not
        // reach the conversation.
        if (avatarFile != null && avatarFile.exists()) {
            Logger.debug(strings[10], strings[38] + avatarFile.getAbsolutePath());
            conversation.setAvatarPath(avatarFile.getAbsolutePath());
        }
    }

    /**
     * db 封装
     */
    protected static ConversationImpl getOrCreateConversation(ConversationType type, String targetId, String appKey) {
        // Uses no title hint, the current time as the last message date, and the asynchronous
        // existence check before writing.
        return ConversationStore.obtainConversation(type, targetId, appKey, null, FeatureFlags.currentTime(), true);
    }

    /**
     * db 封装
     */
    protected static ConversationImpl obtainConversation(final ConversationType type, final String targetId, String targetAppKey,
                                                         String messageInfo, long lastMsgDate, final boolean calculateUnreadMsgCnt) {

        // When the strings[57] feature check fails, nothing is looked up or created.
        if (!FeatureFlags.checkEnabled(strings[57], null)) {
            return null;
        }

        if (type == null || TextUtils.isEmpty(targetId)) {
            Logger.severe(strings[10],
                    strings[53] + type + strings[15] + targetId);
            return null;
        } else if (type == ConversationType.group
                || type == ConversationType.chatroom) {
            try {
                // Group and chatroom ids must parse as a long, since applyDisplayName later parses
                // group ids; for example "12a" is rejected here with a logged error and null.
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                Logger.error(strings[10], strings[52], e);
                return null;
            }
        }

        if (ConversationType.single == type && TextUtils.isEmpty(targetAppKey)) {
            // A single chat with no app key is bound to the running app's own key, so the key used
            // for the lookup and stored row is never empty for single chats.
            targetAppKey = JCoreInterface.getAppKey();
        }

        ConversationImpl conv;

        // Lookup and creation run under one lock so a conversation is built and written only once
        // when several threads race.
        synchronized (lock) {
            conv = ConversationManager.getInstance().getOrCreateConversation(type, targetId, targetAppKey);

            // A new object is built only when ConversationManager returns none; an existing
            // conversation is returned as is, with no database write.
            if (conv == null) {
                // 创建新的会话
                if (type == ConversationType.single || type == ConversationType.group) {
                    conv = new ConversationImpl();
                    conv.setType(type);
                    conv.setTargetId(targetId);
                    conv.setLastMsgDate(lastMsgDate);
                    //targetAppKey can be null.
                    conv.setTargetAppKey(targetAppKey);

                    // Both owner names come from the same id and differ only by prefix;
                    // readConversation rebuilds the app-key form the same way, so the prefix and
                    // id rule must match in both places.
                    String ownerUsername = ConversationStore.buildConversationId(conv.getTargetId(), conv.getTargetAppKey());
                    String ownerAppKey = ConversationStore.buildConversationId(conv.getTargetId(), conv.getTargetAppKey());
                    conv.setOwnerUsername(strings[47] + ownerUsername);
                    conv.setOwnerAppKey(strings[19] + ownerAppKey);

                    Logger.debug(strings[10], strings[56] + conv.getOwnerAppKey());
                    String tableName = conv.getOwnerUsername();
                    // Runs two SQL statements built from the owner names, the first from the owner
                    // username and the second from TableSchema for the owner app key.
                    DbOperations.execSql(strings[55] + tableName + strings[50]);
                    DbOperations.execSql(TableSchema.createSql(conv.getOwnerAppKey()));
                } else if (type == ConversationType.chatroom) {
                    // Chatrooms get no owner names and no extra SQL, unlike single and group
                    // chats.
                    conv = new ChatRoomConversation();
                    conv.setType(type);
                    conv.setTargetId(targetId);
                    conv.setLastMsgDate(lastMsgDate);
                }

                // The title and avatar are set before the values are captured, so the stored row
                // gets them too.
                ConversationStore.applyDisplayName(conv, messageInfo);

                if (calculateUnreadMsgCnt) {
                    // The values are captured now, so later changes to the object do not reach the
                    // pending write.
                    final ContentValues conversationValues = ConversationStore.toContentValues(conv);
                    final ConversationImpl savedConversation = conv;
                    ConversationType convType = conv.getType();
                    String convTargetId = conv.getTargetId();
                    String appKey = conv.getTargetAppKey();

                    Task<Boolean> existsTask;
                    // With the strings[49] flag off, the row is treated as missing and is
                    // inserted.
                    if (!FeatureFlags.isEnabled(strings[49])) {
                        existsTask = Task.forResult(false);
                    } else if (convType != null && convTargetId != null) {
                        String selection = ConversationStore.buildKeyClause(convType);
                        String[] args = ConversationStore.buildKeyArgs(convType, convTargetId, appKey);
                        String querySql = strings[1];
                        if (!(TextUtils.isEmpty(selection))) {
                            // The key clause is appended after strings[2] only when it is not
                            // empty, giving one counting query that uses the same args as the key.
                            querySql += strings[2] + selection;
                        }
                        existsTask = DbOperations.rawQuery(querySql, args)
                                .continueWith(new Continuation<Cursor, Integer>() {
                                    @Override
                                    public Integer then(Task<Cursor> task) throws Exception {
                                        return ConversationStore.readCountColumn(task.getResult());
                                    }
                                })
                                .continueWith(new Continuation<Integer, Boolean>() {
                                    @Override
                                    public Boolean then(Task<Integer> task) throws Exception {
                                        Integer count = task.getResult();
                                        // A null or zero count means no row exists, so the
                                        // continuation below inserts instead of updating.
                                        return count != null && count > 0;
                                    }
                                });
                    } else {
                        Logger.warn(strings[10], strings[54] + convType + strings[15] + convTargetId
                                + strings[14] + appKey);
                        existsTask = Task.forResult(false);
                    }

                    // 会话已存在则更新, 否则插入
                    existsTask.continueWith(new Continuation<Boolean, Void>() {
                        @Override
                        public Void then(Task<Boolean> task) throws Exception {
                            if (Boolean.TRUE.equals(task.getResult())) {
                                // An existing row is updated by strings[51] with the conversation
                                // id as the only argument, not by the type and target key used to
                                // find it.
                                DbOperations.updateRows(strings[4], conversationValues, strings[51],
                                        new String[]{savedConversation.getId()});
                            } else {
                                DbOperations.insertRow(strings[4], conversationValues);
                            }
                            return null;
                        }
                    });
                } else {
                    final ContentValues values = ConversationStore.toContentValues(conv);
                    final ConversationType convType = conv.getType();
                    final String convTargetId = conv.getTargetId();
                    final String appKey = conv.getTargetAppKey();
                    // This branch checks and writes on the calling thread while the lock is held,
                    // so the row is in place once the method returns.
                    boolean exists = false;
                    // With the strings[48] flag off, exists stays false and a fresh row is
                    // inserted.
                    if (FeatureFlags.isEnabled(strings[48])) {
                        if (convType != null && convTargetId != null) {
                            String selection = ConversationStore.buildKeyClause(convType);
                            String[] args = ConversationStore.buildKeyArgs(convType, convTargetId, appKey);
                            if (ConversationStore.countRows(selection, args) > 0) {
                                exists = true;
                            }
                        } else {
                            Logger.warn(strings[10], strings[46] + convType + strings[15] + convTargetId
                                    + strings[14] + appKey);
                        }
                    }
                    if (exists) {
                        String selection = strings[51];
                        DbOperations.updateRows(strings[4], values, selection, new String[]{conv.getId()});
                    } else {
                        DbOperations.insertRow(strings[4], values);
                    }
                }
            }
        }
        // Null only through the early returns above; otherwise it is the found or newly built
        // conversation.
        return conv;
    }

    /**
     * db 封装
     */
    protected static Task<Boolean> updateConversationFromMessage(ConversationType type, String targetId, String appKey, Message message) {
        ContentValues values = new ContentValues();
        // Only text and prompt messages give preview text; every other content type stores an
        // empty string.
        if (message != null) {
            values.put(strings[24], message.getContentType().toString());

            String text = "";
            if (ContentType.text == message.getContentType()) {
                // The cast relies on the content type; a text type must carry TextContent, and a
                // prompt type must carry PromptContent.
                text = ((TextContent) message.getContent()).getText();
            } else if (ContentType.prompt == message.getContentType()) {
                text = ((PromptContent) message.getContent()).getPromptText();
            }

            values.put(strings[22], text);
            // The date column changes only when a message is given; with null, the type and text
            // are reset but the last date stays.
            values.put(strings[26], message.getCreateTime());
        } else {
            values.put(strings[24], ContentType.text.toString());
            values.put(strings[22], "");
        }

        return ConversationStore.updateConversation(type, targetId, appKey, values);
    }

    /**
     * db 封装
     */
    protected static Task<Boolean> updateAvatar(ConversationType type, String targetId, String appKey, String icon) {
        ContentValues values = new ContentValues();
        // Stores the icon value in the same column toContentValues fills with the avatar file's
        // absolute path.
        values.put(strings[0], icon);

        return ConversationStore.updateConversation(type, targetId, appKey, values);
    }

    /**
     * db 封装
     */
    protected static int getUnreadCount(ConversationType type, String targetId, String appKey) {
        // Reads only the unread column of the keyed row; readUnreadCount returns 0 when no row
        // matches.
        String[] projection = {strings[3]};
        Cursor cursor = DbOperations.query(strings[4], projection,
                ConversationStore.buildKeyClause(type),
                ConversationStore.buildKeyArgs(type, targetId, appKey),
                null,
                null);
        return ConversationStore.readUnreadCount(cursor);
    }

    /**
     * db 封装
     */
    protected static Task<Boolean> clearUnreadCount(ConversationType type, String targetId, String appKey) {
        ContentValues values = new ContentValues();
        // Sets the unread column to zero while leaving the other fields of the row as they are.
        values.put(strings[3], 0);

        return ConversationStore.updateConversation(type, targetId, appKey, values);
    }

    protected static boolean updateConversationValues(ConversationType type, String targetId, String appKey, ContentValues values) {
        // Returns false without writing when the strings[34] flag is off or targetId is null. type
        // must be non-null for non-group kinds, because buildKeyArgs calls type.toString().
        if (FeatureFlags.isEnabled(strings[34])) {
            if (targetId == null) {
                Logger.warn(strings[10], strings[32] + type + strings[9]
                        + targetId);
                return false;
            }

            Logger.debug(strings[10], strings[33] + values);

            String selection = ConversationStore.buildKeyClause(type);
            String[] args = ConversationStore.buildKeyArgs(type, targetId, appKey);
            return DbOperations.update(strings[4], values, selection, args);
        }

        return false;
    }

    /**
     * 需要区分单聊和群聊, 获取构建所需要的 key(where 条件)
     */
    private static String buildKeyClause(ConversationType type) {
        // Group and chatroom rows are keyed by type and target id only; every other kind also
        // needs the app key column.
        boolean isGroupType = ConversationType.group == type
                || ConversationType.chatroom == type;
        if (isGroupType) {
            // The columns here must stay in the same order as the values from buildKeyArgs, or
            // each value would be bound to the wrong column.
            return SelectionBuilder.build(new String[]{strings[5], strings[7]});
        } else {
            return SelectionBuilder.build(new String[]{strings[5], strings[7],
                    strings[6]});
        }
    }

    /**
     * 需要区分单聊和群聊, 获取构建所需要的 key(where 条件对应的值)
     */
    private static String[] buildKeyArgs(ConversationType type,
                                         String targetId, String appKey) {
        boolean isGroupType = ConversationType.group == type
                || ConversationType.chatroom == type;
        if (isGroupType) {
            // Gives two values for group kinds and three for the rest, one for each column in
            // buildKeyClause; an app key passed for a group is ignored.
            return new String[]{type.toString(), targetId};
        } else {
            return new String[]{type.toString(), targetId, appKey};
        }
    }

    /**
     * Builds a full row from the object, covering the conversation id, key columns, unread count,
     * owner username, title, read id, extra, avatar and latest-message fields.
     */
    private static ContentValues toContentValues(ConversationImpl conversation) {
        ContentValues values = new ContentValues();
        values.put(strings[25], conversation.getId());
        values.put(strings[5], conversation.getType().toString());
        values.put(strings[7], conversation.getTargetId());
        values.put(strings[3], conversation.getUnReadMsgCnt());
        values.put(strings[29], conversation.getOwnerUsername());
        values.put(strings[28], conversation.getTitle());
        values.put(strings[6], conversation.getTargetAppKey());
        values.put(strings[21], conversation.getReadMsgId());
        {
            values.put(strings[23], conversation.getExtra());
        }
        File avatarFile = conversation.getAvatarFile();
        // The avatar column is set only for an existing file; otherwise it is left out of the
        // values.
        if (avatarFile != null && avatarFile.exists()) {
            values.put(strings[0], avatarFile.getAbsolutePath());
        }
        // The latest message is cast to MessageEntity, so any latest message must be of that
        // class.
        MessageEntity latestMessage = (MessageEntity) conversation.getLatestMessage();
        if (latestMessage != null) {
            values.put(strings[24], latestMessage.getContentType().toString());
            // Only text messages keep their text; prompt messages store an empty preview here,
            // unlike in updateConversationFromMessage.
            if (latestMessage.getContentType().compareTo(ContentType.text) == 0) {
                TextContent messageContent = (TextContent) latestMessage.getContent();
                values.put(strings[22], messageContent.getText());
            } else {
                values.put(strings[22], "");
            }
            values.put(strings[26], latestMessage.getCreateTime());
        } else {
            values.put(strings[24], ContentType.text.toString());
            values.put(strings[22], "");
            // With no latest message, the row takes the conversation's own last message date, such
            // as the lastMsgDate given to obtainConversation.
            values.put(strings[26], conversation.getLastMsgDate());
        }
        return values;
    }

    private static ConversationImpl readFirstConversation(Cursor cursor) {
        ConversationImpl conv = null;

        // Returns null for a null or empty cursor and closes a non-null one.
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                // Moves to the first row and returns right away, so at most one row is read; the
                // finally block still closes the cursor.
                while (cursor.moveToFirst()) {
                    conv = ConversationStore.readConversation(cursor);
                    return conv;
                }
            } finally {
                cursor.close();
            }
        }

        return conv;
    }

    /**
     * Turns the current cursor row into an object without moving the cursor, so the caller
     * controls which rows are read.
     */
    private static ConversationImpl readConversation(Cursor cursor) {
        ConversationImpl conv = null;
        String groupName = null;

        if (cursor != null) {
            String targetId = cursor.getString(cursor.getColumnIndex(strings[7]));
            String type = cursor.getString(cursor.getColumnIndex(strings[5]));
            // ConversationType.valueOf throws IllegalArgumentException unless the stored text
            // exactly matches a constant name.
            ConversationType cType = ConversationType.valueOf(type);

            if (cType == ConversationType.single
                    || cType == ConversationType.group) {
                conv = new ConversationImpl();

            } else if (cType == ConversationType.chatroom) {
                conv = new ChatRoomConversation();

                // Only chatrooms take their title column as the title hint; single and group
                // titles are worked out again from local user and group info in applyDisplayName.
                groupName = cursor.getString(cursor.getColumnIndex(strings[28]));
            }

            conv.setConversationId(cursor.getString(cursor.getColumnIndex(strings[25])));
            conv.setTargetId(targetId);
            conv.setType(cType);
            conv.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(strings[24]))));
            conv.setLatestText(cursor.getString(cursor.getColumnIndex(strings[22])));
            conv.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(strings[26])));
            conv.setUnReadMsgCnt(cursor.getInt(cursor.getColumnIndex(strings[3])));
            conv.setOwnerUsername(cursor.getString(cursor.getColumnIndex(strings[29])));
            conv.setExtra(cursor.getString(cursor.getColumnIndex(strings[23])));

            String appKey = cursor.getString(cursor.getColumnIndex(strings[6]));

            // A single row with an empty app key is given the running app's key in memory.
            if (TextUtils.isEmpty(appKey) && cType == ConversationType.single) {
                // 数据库中的 appkey 为空时使用当前应用的 appkey, 并写回数据库
                JCoreInterface.getAppKey();
                conv.setTargetAppKey(JCoreInterface.getAppKey());
                if (!FeatureFlags.isEnabled(strings[17])) {
                    Task.forResult(false);
                } else if (targetId == null) {
                    Logger.warn(strings[10], strings[27]);
                    Task.forResult(false);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(strings[6], JCoreInterface.getAppKey());
                    // The write-back matches single rows by type and target id only, since the app
                    // key column is the empty value being replaced. It runs only when the
                    // strings[17] flag is on and targetId is not null.
                    DbOperations.update(strings[4], values, SelectionBuilder.build(new String[]{strings[5], strings[7]}),
                            new String[]{ConversationType.single.toString(), targetId});
                }
            } else {
                conv.setTargetAppKey(appKey);
            }
            ConversationStore.applyDisplayName(conv, groupName);
            // The owner app key is rebuilt with the same prefix and id rule as obtainConversation,
            // after the app key is final, so a filled-in key changes the id.
            String conversationId = ConversationStore.buildConversationId(conv.getTargetId(), conv.getTargetAppKey());
            conv.setOwnerAppKey(strings[19] + conversationId);
            conv.setReadMsgId(cursor.getLong(cursor.getColumnIndex(strings[21])));
            Logger.debug(strings[10], strings[18] + conv.getOwnerAppKey());
            Logger.debug(strings[10], strings[20] + conv);
        }
        return conv;
    }

    /**
     * Returns 0 for a null or empty cursor; with several rows, the last row's value wins.
     */
    private static int readUnreadCount(Cursor cursor) {
        int unreadCount = 0;

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    unreadCount = cursor.getInt(cursor.getColumnIndex(strings[3]));
                }
            } finally {
                cursor.close();
            }
        }

        return unreadCount;
    }

    protected static Task<Boolean> updateConversation(ConversationType type, String targetId, String targetAppKey, ContentValues values) {

        // Returns a finished false task when the strings[11] flag is off or targetId is null, so
        // callers never see an exception for these cases.
        if (FeatureFlags.isEnabled(strings[11])) {
            if (targetId == null) {
                Logger.warn(strings[10], strings[8] + type + strings[9]
                        + targetId);
                return Task.forResult(false);
            }

            String selection = ConversationStore.buildKeyClause(type);
            String[] args = ConversationStore.buildKeyArgs(type, targetId, targetAppKey);

            // The update is asynchronous; the task's boolean carries DbOperations' result.
            return DbOperations.updateRows(strings[4], values, selection, args);
        } else {
            return Task.forResult(false);
        }

    }

    /**
     * Blocking counterpart of the counting query in obtainConversation: the same SQL is built the
     * same way, but this one uses rawQueryCursor and returns an int now.
     */
    public static int countRows(String selection, String[] selectionArgs) {
        String querySql = strings[1];
        if (!(TextUtils.isEmpty(selection))) {
            querySql += strings[2] + selection;
        }
        Cursor cursor = DbOperations.rawQueryCursor(querySql, selectionArgs);

        return ConversationStore.readCountColumn(cursor);
    }

    /**
     * Collects the owner username column from every row in cursor order, and returns an empty list
     * for a null or empty cursor.
     */
    private static List<String> readOwnerUsernames(Cursor cursor) {
        List<String> usernames = new ArrayList<String>();

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    String ownerUsername = cursor.getString(cursor.getColumnIndex(strings[29]));
                    usernames.add(ownerUsername);
                }
            } finally {
                cursor.close();
            }
        }

        return usernames;
    }

    /**
     * Reads the strings[30] column as the count; with several rows the last one wins, and with
     * none the result is 0.
     */
    static int readCountColumn(Cursor cursor) {
        int result = 0;

        if (cursor == null || cursor.getCount() <= 0) {

            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    result = cursor.getInt(cursor
                            .getColumnIndex(strings[30]));
                }
            } finally {
                cursor.close();
            }
        }

        Logger.debug(strings[10], strings[31] + result);

        return result;
    }
}
