// Stand-in for the JMessage SDK API (the SDK can't be had): a request to join a group was approved.
package cn.jpush.im.android.api.event;

import java.util.List;

public class GroupApprovedNotificationEvent {

    private final boolean approved;
    private final long uid;
    private final long groupId;
    private final long appliedUid;
    private final List<Long> toUids;

    public GroupApprovedNotificationEvent(boolean approved, long uid, long groupId, long appliedUid, List<Long> toUids) {
        this.approved = approved;
        this.uid = uid;
        this.groupId = groupId;
        this.appliedUid = appliedUid;
        this.toUids = toUids;
    }

    public boolean isApproved() {
        return approved;
    }

    public long getUid() {
        return uid;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getAppliedUid() {
        return appliedUid;
    }

    public List<Long> getToUids() {
        return toUids;
    }
}
