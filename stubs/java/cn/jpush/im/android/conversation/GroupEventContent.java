// Stand-in for the JMessage SDK internals (the SDK can't be had): the notice content of a group event.
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.EventNotificationContent;

import java.util.List;
import java.util.Set;

public class GroupEventContent extends EventNotificationContent {

    private GroupEventContent(long groupId, long operatorUid, EventNotificationType type, List<Long> userIds,
                              List<String> userNames, Set<Long> allMemberIds) {
        super(type, operatorUid, userIds, userNames);
    }

    /** The notice of the event, or null when the event has no type. */
    public static GroupEventContent create(long groupId, long operatorUid, EventNotificationType type, List<Long> userIds,
                                           List<String> userNames, Set<Long> allMemberIds) {
        if (type == null) {
            return null;
        }
        return new GroupEventContent(groupId, operatorUid, type, userIds, userNames, allMemberIds);
    }

    public void setExtra(String extra) {
    }
}
