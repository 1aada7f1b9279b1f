// Stand-in for the JMessage SDK API (the SDK can't be had): a notice of a change in a group (members added, removed, made keepers, silenced).
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import java.util.List;

public class EventNotificationContent extends MessageContent {

    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit, group_keeper_added, group_keeper_removed,
        group_member_keep_silence, group_member_keep_silence_cancel
    }

    /**
     * Drops its arguments, unlike JMessage's class, which reports the event type and users.
     */
    protected EventNotificationContent(EventNotificationType type, long operatorUid, List<Long> userIds, List<String> userNames) {
        super(ContentType.eventNotification);
    }
}
