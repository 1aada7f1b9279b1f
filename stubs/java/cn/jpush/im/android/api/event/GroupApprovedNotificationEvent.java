// Stand-in for the JMessage SDK API (the SDK can't be had): a request to join a group was approved.
package cn.jpush.im.android.api.event;

import java.util.List;

public class GroupApprovedNotificationEvent {

    public GroupApprovedNotificationEvent(boolean approved, long uid, long groupId, long appliedUid, List<Long> toUids) {
    }
}
