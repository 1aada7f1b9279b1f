// Stand-in for the JMessage SDK internals (the SDK can't be had): fetches a group's members; the groups this device knows already hold them.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation2.GroupInfoCache;
import cn.jpush.im.android.message.Logger;

public class GetGroupMembersTask {

    private final long groupId;

    public GetGroupMembersTask(long groupId, boolean refresh, boolean saveLocally) {
        this.groupId = groupId;
    }

    public void execute() {
        GroupInfo2 group = GroupInfoCache.getInstance().getGroupInfo(groupId);
        Logger.debug("GetGroupMembersTask", "group " + groupId + ": " + (group == null ? "unknown" : group.getMemberIds().size() + " members"));
    }
}
