/*
 * Processes batches of synced system events. For each event, syncEvents checks a feature flag and
 * picks a record key. It skips events that SyncRecordManager already recorded, dispatches on the
 * event type, and then records the event. Group membership events first update GroupInfoCache
 * (members, owner, silence flags, keeper roles). They then reuse or create the group conversation
 * and post a received notification message. Retraction events swap a stored message for a prompt
 * and post a MessageRetractEvent. The static dispatch methods let callback classes in this package
 * reach the private synchronized handlers, which lock on the handler instance.
 */
package cn.jpush.im.android.helpers.event;

import android.content.ContentValues;

import cn.jpush.im.android.IMConfig;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.UserDeletedEvent;
import cn.jpush.im.android.api.event.UserLogoutEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupEventContent;
import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation.GroupMemberEntity;
import cn.jpush.im.android.conversation.MessageEntity;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.conversation2.ContactDao;
import cn.jpush.im.android.conversation2.ConversationManager;
import cn.jpush.im.android.conversation2.GroupInfoCache;
import cn.jpush.im.android.conversation2.SyncRecordManager;
import cn.jpush.im.android.conversation2.UserInfoManager;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.MessageHelper;
import cn.jpush.im.android.helpers.SessionHelper;
import cn.jpush.im.android.message.FeatureFlags;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.SelectionBuilder;
import cn.jpush.im.android.message.UserEventNotifier;
import cn.jpush.im.android.protocol.sync.event.EventMessage;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SystemEventHandler
  extends EventHandler<EventMessage>
{
  /**
   * Constant table filled once by the static initializer and read by fixed index. Element 4 is the
   * log tag for every log call. Element 1 is the group column read into status and reset when the
   * current user leaves. Element 0 is the text passed with posted events and with the final
   * callback.
   */
  private static final String[] STRINGS;

  // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
  static
  {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", ""
    };
    // Output has the same length as the input table, so every index used by the code maps to the
    // same index here.
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      for (int position = 0; position < chars.length; position++)
      {
        int key;
        // The key cycles over five values by character position. For example, position 7 gives 7 %
        // 5 = 2 and uses the third key, and position 10 starts the cycle again with the first key.
        switch (position % 5)
        {
          case 0:
            key = 122;
            break;
          case 1:
            key = 40;
            break;
          case 2:
            key = 76;
            break;
          case 3:
            key = 73;
            break;
          default:
            key = 90;
            break;
        }
        // XOR with the same key is its own inverse, so one pass per character restores it.
        chars[position] = (char) (key ^ chars[position]);
      }
      // Interning makes equal entries share one instance.
      decoded[index] = new String(chars).intern();
    }
    STRINGS = decoded;
  }

  /**
   * Records members being silenced or unsilenced, then posts a notification message to the group
   * conversation. action 1 silences, action 2 unsilences, and any other value leaves the cache
   * untouched and passes a null notification type to GroupEventContent.create.
   */
  private synchronized void processKeepSilence(long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, int action)
  {
    Boolean silenced = null;
    if (action == 1) {
      silenced = Boolean.valueOf(true);
    } else if (action == 2) {
      silenced = Boolean.valueOf(false);
    }
    if (silenced != null) {
      GroupInfoCache.getInstance().updateMembersKeepSilence(groupId, memberIds, silenced.booleanValue());
    }
    // A notification is shown when the group status read below is 0 or when the current user is
    // one of the affected members. Otherwise the event is only logged.
    boolean containsMe = memberIds.contains(Long.valueOf(IMConfig.getUid()));
    ConversationImpl conversation = ConversationManager.getInstance().getGroupConversation(groupId);
    int status = ContactDao.queryInt(groupId, STRINGS[1]);
    // The conversation is created only when a message would actually be posted, so ignored events
    // do not leave empty conversations behind.
    if ((conversation == null) && ((status == 0) || (containsMe))) {
      conversation = ConversationManager.getInstance().createGroupConversation(groupId);
    }
    if ((conversation != null) && ((status == 0) || (containsMe)))
    {
      EventNotificationContent.EventNotificationType type = null;
      if (action == 1) {
        type = EventNotificationContent.EventNotificationType.group_member_keep_silence;
      } else if (action == 2) {
        type = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
      }
      GroupEventContent content = GroupEventContent.create(groupId, operatorId, type, memberIds, memberNames, null);
      // GroupEventContent.create may return null, for example with an unknown action. In that case
      // nothing is posted, even though the cache may already have been updated.
      if (content != null)
      {
        // The server message id and event time are kept on the local message so it sorts and
        // matches like the server copy.
        Message message = conversation.createReceiveMessage(content, "", STRINGS[2], "", eventTime, messageId, "");
        MessageNotifier.getInstance();
        MessageNotifier.postMessageEvent(0, STRINGS[0], message);
      }
    }
    else
    {
      Logger.debug(STRINGS[4], STRINGS[14]);
    }
  }
  
  /**
   * Handles members leaving a group. It removes them from the cached member list, applies any
   * owner change carried in extra, and resets the current user's group columns when the current
   * user is among those who left.
   */
  private synchronized void processMemberExit(long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, String extra)
  {
    GroupInfoCache.getInstance().removeMembers(groupId, memberIds);
    // A non-zero uid parsed from extra is taken as the group's new owner; 0 means no owner change.
    long parsedUid = SelectionBuilder.parseUid(extra);
    if (0L != parsedUid) {
      GroupInfoCache.getInstance().updateOwner(groupId, parsedUid);
    }
    boolean containsMe = memberIds.contains(Long.valueOf(IMConfig.getUid()));
    // Status is read before the reset below, so the decision to post uses the value from before
    // this exit.
    int status = ContactDao.queryInt(groupId, STRINGS[1]);
    if (containsMe)
    {
      ContentValues values = new ContentValues();
      values.put(STRINGS[1], Integer.valueOf(0));
      values.put(STRINGS[12], Integer.valueOf(0));
      GroupInfoCache.getInstance().updateGroupInfo(groupId, values);
    }
    ConversationImpl conversation = ConversationManager.getInstance().getGroupConversation(groupId);
    // Unlike the other handlers, a missing conversation is created only when the current user is
    // not among those leaving. If the current user left and no conversation exists, nothing is
    // posted, but an existing conversation still gets the message.
    if ((conversation == null) && (status == 0) && (!containsMe)) {
      conversation = ConversationManager.getInstance().createGroupConversation(groupId);
    }
    if ((conversation != null) && ((status == 0) || (containsMe)))
    {
      GroupEventContent content = GroupEventContent.create(groupId, operatorId, EventNotificationContent.EventNotificationType.group_member_exit, memberIds, memberNames, null);
      if (content != null)
      {
        Message message = conversation.createReceiveMessage(content, "", STRINGS[2], "", eventTime, messageId, "");
        MessageNotifier.getInstance();
        MessageNotifier.postMessageEvent(0, STRINGS[0], message);
      }
    }
    else
    {
      Logger.debug(STRINGS[4], STRINGS[13]);
    }
  }

  // Entry points for the group event callbacks of this package.
  static void dispatchKeepSilence(SystemEventHandler handler, long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, int action)
  {
    handler.processKeepSilence(operatorId, groupId, messageId, memberIds, memberNames, eventTime, action);
  }

  /**
   * Builds and posts the member-added notification. allMemberIds carries the full member set after
   * the addition. Nothing is posted unless the group status is 0, and unlike the other handlers
   * there is no log on the skip path.
   */
  private static void processMemberAdded(long operatorId, long groupId, long messageId, long eventTime, List<Long> memberIds, List<String> memberNames, Set<Long> allMemberIds, String extra)
  {
    GroupEventContent content = GroupEventContent.create(groupId, operatorId, EventNotificationContent.EventNotificationType.group_member_added, memberIds, memberNames, allMemberIds);
    ConversationImpl conversation = ConversationManager.getInstance().getGroupConversation(groupId);
    int status = ContactDao.queryInt(groupId, STRINGS[1]);
    // Content is built before the conversation lookup so a null content also prevents creating a
    // conversation.
    if ((conversation == null) && (status == 0) && (content != null)) {
      conversation = ConversationManager.getInstance().createGroupConversation(groupId);
    }
    if ((conversation != null) && (status == 0) && (content != null))
    {
      content.setExtra(extra);
      Message message = conversation.createReceiveMessage(content, "", STRINGS[2], "", eventTime, messageId, "");
      MessageNotifier.getInstance();
      MessageNotifier.postMessageEvent(0, STRINGS[0], message);
    }
  }
  
  /**
   * Changes members' roles. action 1 promotes them to keeper type and action 2 returns them to
   * ordinary member type. Other values update nothing and yield a null notification type.
   */
  private synchronized void processKeeperChange(long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, int action)
  {
    if (action == 1) {
      GroupInfoCache.getInstance().updateMembersType(groupId, memberIds, GroupMemberInfo.Type.group_keeper.getValue());
    } else if (action == 2) {
      GroupInfoCache.getInstance().updateMembersType(groupId, memberIds, GroupMemberInfo.Type.group_member.getValue());
    }
    boolean containsMe = memberIds.contains(Long.valueOf(IMConfig.getUid()));
    ConversationImpl conversation = ConversationManager.getInstance().getGroupConversation(groupId);
    int status = ContactDao.queryInt(groupId, STRINGS[1]);
    if ((conversation == null) && ((status == 0) || (containsMe))) {
      conversation = ConversationManager.getInstance().createGroupConversation(groupId);
    }
    if ((conversation != null) && ((status == 0) || (containsMe)))
    {
      EventNotificationContent.EventNotificationType type = null;
      if (action == 1) {
        type = EventNotificationContent.EventNotificationType.group_keeper_added;
      } else if (action == 2) {
        type = EventNotificationContent.EventNotificationType.group_keeper_removed;
      }
      GroupEventContent content = GroupEventContent.create(groupId, operatorId, type, memberIds, memberNames, null);
      if (content != null)
      {
        Message message = conversation.createReceiveMessage(content, "", STRINGS[2], "", eventTime, messageId, "");
        MessageNotifier.getInstance();
        MessageNotifier.postMessageEvent(0, STRINGS[0], message);
      }
    }
    else
    {
      Logger.debug(STRINGS[4], STRINGS[3]);
    }
  }
  
  /**
   * Same flow as processMemberExit, except that a missing conversation is also created when the
   * current user is the one removed.
   */
  private synchronized void processMemberRemoved(long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, String extra)
  {
    GroupInfoCache.getInstance().removeMembers(groupId, memberIds);
    long parsedUid = SelectionBuilder.parseUid(extra);
    if (0L != parsedUid) {
      GroupInfoCache.getInstance().updateOwner(groupId, parsedUid);
    }
    boolean containsMe = memberIds.contains(Long.valueOf(IMConfig.getUid()));
    // Read before the reset below, so a removal of the current user is checked against the status
    // it had in the group.
    int status = ContactDao.queryInt(groupId, STRINGS[1]);
    if (containsMe)
    {
      ContentValues values = new ContentValues();
      values.put(STRINGS[1], Integer.valueOf(0));
      values.put(STRINGS[12], Integer.valueOf(0));
      GroupInfoCache.getInstance().updateGroupInfo(groupId, values);
    }
    ConversationImpl conversation = ConversationManager.getInstance().getGroupConversation(groupId);
    if ((conversation == null) && ((status == 0) || (containsMe))) {
      conversation = ConversationManager.getInstance().createGroupConversation(groupId);
    }
    if ((conversation != null) && ((status == 0) || (containsMe)))
    {
      GroupEventContent content = GroupEventContent.create(groupId, operatorId, EventNotificationContent.EventNotificationType.group_member_removed, memberIds, memberNames, null);
      if (content != null)
      {
        Message message = conversation.createReceiveMessage(content, "", STRINGS[2], "", eventTime, messageId, "");
        MessageNotifier.getInstance();
        MessageNotifier.postMessageEvent(0, STRINGS[0], message);
      }
    }
    else
    {
      Logger.debug(STRINGS[4], STRINGS[11]);
    }
  }
  
  /**
   * Applies a retraction. A target gid of 0 selects the single conversation with targetUser, using
   * its name and app key; otherwise the group conversation is used.
   */
  static void processMessageRetract(EventMessage event, UserEntity fromUser, UserEntity targetUser)
  {
    long targetGid = event.getTargetGid();
    long msgId = event.getMsgId();
    ConversationImpl conversation;
    if (targetGid == 0L) {
      conversation = ConversationManager.getInstance().getSingleConversation(targetUser.getUserName(), targetUser.getAppKey());
    } else {
      conversation = ConversationManager.getInstance().getGroupConversation(targetGid);
    }
    if (conversation == null)
    {
      // Returning here also skips markMessageRetracted, so no retraction is recorded when the
      // conversation does not exist.
      Logger.warn(STRINGS[4], STRINGS[6]);
      return;
    }
    MessageEntity message = (MessageEntity)conversation.getMessage(msgId);
    if (message != null)
    {
      String promptText;
      // Retractions by someone else show their display name followed by a fixed suffix. The
      // current user's own retractions use a fixed text instead.
      if (IMConfig.getUid() != event.getFromUid()) {
        promptText = fromUser.getDisplayName(true) + STRINGS[5];
      } else {
        promptText = STRINGS[8];
      }
      PromptContent promptContent = new PromptContent(promptText, PromptContent.PromptType.message_retract);
      Logger.info(STRINGS[4], STRINGS[9] + promptContent.getPromptText());
      conversation.retractMessage(message, promptContent);
      EventBus.getDefault().post(new MessageRetractEvent(conversation, message));
      // Only when the retracted message was the conversation's latest is its notification
      // cancelled and the conversation's latest message refreshed.
      if (msgId == conversation.getLatestMessage().getServerMessageId().longValue())
      {
        MessageNotifier.getInstance().cancelNotification(message.getTargetID(), message.getTargetAppKey());
        ConversationManager.getInstance().refreshLatestMessage(conversation.getType(), conversation.getTargetId(), conversation.getTargetAppKey(), message);
      }
    }
    else
    {
      Logger.info(STRINGS[4], STRINGS[7]);
    }
    // Runs whether or not the message was found locally, so the retraction is recorded with the
    // event time either way.
    conversation.markMessageRetracted(msgId, event.getCtime());
  }

  static void dispatchKeeperChange(SystemEventHandler handler, long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, int action)
  {
    handler.processKeeperChange(operatorId, groupId, messageId, memberIds, memberNames, eventTime, action);
  }

  static void dispatchMemberRemoved(SystemEventHandler handler, long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, String extra)
  {
    handler.processMemberRemoved(operatorId, groupId, messageId, memberIds, memberNames, eventTime, extra);
  }
  
  /**
   * Adds members to a group and then posts the notification. When the current user is among the
   * new members, the local cache may not know the group, so the group info is fetched first. In
   * that case the work finishes inside the callback and the method returns before it completes.
   */
  final synchronized void addGroupMembers(final long operatorId, final long groupId, final long messageId, final List<Long> memberIds, final List<String> memberNames, final long eventTime, final String extra)
  {
    long myUid = IMConfig.getUid();
    // A uid of 0 means no logged-in user, so that path is not taken.
    if ((0L != myUid) && (memberIds.contains(Long.valueOf(myUid))))
    {
      Logger.info(STRINGS[4], STRINGS[10]);
      new GetGroupInfoTask(groupId, new GetGroupInfoCallback(false)
      {
        @Override
        public final void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo)
        {
          Set<Long> allMemberIds;
          if (responseCode == 0)
          {
            // On success the server's member set is used as the full membership.
            allMemberIds = ((GroupInfo2)groupInfo).getMemberIds();
          }
          else
          {
            GroupInfo2 cachedInfo = GroupInfoCache.getInstance().getGroupInfo(groupId);
            if (cachedInfo != null)
            {
              allMemberIds = cachedInfo.getMemberIds();
              allMemberIds.addAll(memberIds);
              GroupInfoCache.getInstance().updateMemberMap(groupId, new HashMap());
            }
            else
            {
              allMemberIds = new HashSet<Long>(memberIds);
            }
          }
          SystemEventHandler.processMemberAdded(operatorId, groupId, messageId, eventTime, memberIds, memberNames, allMemberIds, extra);
        }
      }, true, false).execute();
      return;
    }
    GroupInfo2 cachedInfo = GroupInfoCache.getInstance().getGroupInfo(groupId);
    Set<Long> allMemberIds;
    if (cachedInfo != null)
    {
      // addAll adds the new ids to the set returned by getMemberIds, and the result is passed to
      // processMemberAdded as the full membership.
      allMemberIds = cachedInfo.getMemberIds();
      allMemberIds.addAll(memberIds);
      // LinkedHashMap keeps the order of memberIds, and a repeated id collapses to one entry.
      Map<Long, GroupMemberEntity> newMembers = new LinkedHashMap<Long, GroupMemberEntity>();
      for (Long memberId : memberIds)
      {
        long uid = memberId.longValue();
        // The join time is eventTime divided by 1000 with integer division; for example, 1,700,123
        // becomes 1,700.
        newMembers.put(Long.valueOf(uid), new GroupMemberEntity(uid, eventTime / 1000L));
      }
      GroupInfoCache.getInstance().addMembers(groupId, newMembers);
    }
    else
    {
      allMemberIds = new HashSet<Long>(memberIds);
    }
    processMemberAdded(operatorId, groupId, messageId, eventTime, memberIds, memberNames, allMemberIds, extra);
  }

  static void dispatchMemberExit(SystemEventHandler handler, long operatorId, long groupId, long messageId, List<Long> memberIds, List<String> memberNames, long eventTime, String extra)
  {
    handler.processMemberExit(operatorId, groupId, messageId, memberIds, memberNames, eventTime, extra);
  }
  
  /**
   * Intentionally empty: all handling for this handler happens in syncEvents.
   */
  @Override
  protected final void applyEvents(String slotData, List<EventMessage> events, int notificationType) {}
  
  @Override
  protected final void syncEvents(List<EventMessage> events, BasicCallback callback)
  {
    for (EventMessage event : events)
    {
      // When the flag is off, the event is skipped without being recorded as handled, so the same
      // event id can still be handled by a later call.
      if (!FeatureFlags.isEnabled(STRINGS[26]))
      {
        Logger.warn(STRINGS[4], STRINGS[19]);
        continue;
      }
      int eventType = event.getEventType();
      // Group events are recorded per group, all other events under 0.
      long recordGid;
      // This list of group event types must match the group cases in the switch below. A type in
      // one list but not the other would be recorded under the wrong key.
      if ((eventType == 8) || (eventType == 10) || (eventType == 11) || (eventType == 9) || (eventType == 12) || (eventType == 65) || (eventType == 80) || (eventType == 82) || (eventType == 85)) {
        recordGid = event.getGid();
      } else {
        recordGid = 0L;
      }
      Logger.verbose(STRINGS[4], STRINGS[16] + event.getEventId());
      // Events already recorded under the same key and event id are skipped, so repeated
      // deliveries are handled once.
      if (SyncRecordManager.getInstance().isEventHandled(recordGid, event.getEventId()))
      {
        Logger.debug(STRINGS[4], STRINGS[18] + event.getEventId());
        continue;
      }
      switch (event.getEventType())
      {
        case 1:
        {
          UserInfo myInfo = JMessageClient.getMyInfo();
          // A non-zero sender marks this as a forced logout. A zero sender means the account was
          // disabled (extra 1) or deleted (any other extra), which clears the login state instead
          // of calling logout.
          if (0L != event.getFromUid())
          {
            Logger.debug(STRINGS[4], STRINGS[20]);
            EventBus.getDefault().post(new UserLogoutEvent(myInfo));
            EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_logout));
            JMessageClient.logout();
            break;
          }
          Logger.debug(STRINGS[4], STRINGS[27]);
          if (event.getExtra() == 1)
          {
            EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_disabled));
          }
          else
          {
            EventBus.getDefault().post(new UserDeletedEvent(myInfo));
            EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_deleted));
          }
          SessionHelper.clearLoginState();
          MessageHelper.release();
          break;
        }
        case 2:
        {
          UserInfo myInfo = JMessageClient.getMyInfo();
          Logger.verbose(STRINGS[4], STRINGS[22]);
          EventBus.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_password_change));
          JMessageClient.logout();
          break;
        }
        case 5:
        case 6:
          Logger.info(STRINGS[4], STRINGS[25] + event.getFromUid() + STRINGS[15] + event.getGid() + STRINGS[24] + event.getToUidList() + STRINGS[17] + event.getExtra() + STRINGS[21] + event.getDescription());
          // Cases 5 and 6 only log and fetch the sender's user info. The rest of the handling
          // continues in EventUserInfoCallback.
          UserEventNotifier.getUserInfo(event.getFromUid(), new EventUserInfoCallback(event));
          break;
        case 7:
          // The friend list is fetched again, and FriendListSyncCallback receives both this
          // handler and the event.
          new GetFriendListTask(new FriendListSyncCallback(this, event), false).execute();
          break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 65:
        case 80:
        case 82:
        case 85:
          // User info for the affected members is loaded first. GroupEventUserInfoCallback then
          // reaches the group handlers above through the dispatch methods.
          UserEventNotifier.getUserInfoList(event.getToUidList(), new GroupEventUserInfoCallback(this, event));
          break;
        case 37:
          // Cases 37 to 39 re-fetch the no-disturb list, blacklist and blocked groups with no
          // callback, so these events need no result.
          JMessageClient.getNoDisturblist(null);
          break;
        case 38:
          JMessageClient.getBlacklist(null);
          break;
        case 39:
          JMessageClient.getBlockedGroupsList(null);
          break;
        case 40:
          // The current user's profile is fetched again, and the result goes to
          // MyInfoUpdateCallback.
          JMessageClient.getUserInfo(IMConfig.getUserName(), new MyInfoUpdateCallback(this));
          break;
        case 55:
        {
          // The conversation partner is the first receiver when the message was retracted by this user.
          long fromUid = event.getFromUid();
          List<Long> toUids;
          long targetUid;
          if ((fromUid == IMConfig.getUid()) && ((toUids = event.getToUidList()) != null) && (!toUids.isEmpty())) {
            targetUid = toUids.get(0).longValue();
          } else {
            targetUid = fromUid;
          }
          UserEntity fromUser = UserInfoManager.getInstance().getUser(fromUid);
          UserEntity targetUser = UserInfoManager.getInstance().getUser(targetUid);
          // When the conversation partner is not cached, their info is fetched first, and
          // RetractUserInfoCallback finishes the retraction.
          if (targetUser == null)
          {
            Logger.debug(STRINGS[4], STRINGS[23]);
            new GetUserInfoTask(targetUid, new RetractUserInfoCallback(event, fromUser), false, false, true).execute();
            break;
          }
          processMessageRetract(event, fromUser, targetUser);
          break;
        }
        default:
          Logger.warn(STRINGS[4], STRINGS[28] + event.getEventType());
          break;
      }
      // The event is recorded right after dispatch, including when work continues in an
      // asynchronous callback. An event that hits the default case is recorded too.
      SyncRecordManager.getInstance().markEventHandled(recordGid, event.getEventId(), event.getCtime());
    }
    // After the loop the callback gets code 0, whatever happened to individual events.
    FeatureFlags.invokeCallback(callback, 0, STRINGS[0]);
  }
}
