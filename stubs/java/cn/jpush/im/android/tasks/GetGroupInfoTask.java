// Stand-in for the JMessage SDK internals (the SDK can't be had): fetches a group from the groups this device knows (the in-process service keeps no others).
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation2.GroupInfoCache;

public class GetGroupInfoTask {

    private final long groupId;
    private final GetGroupInfoCallback callback;

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean refresh, boolean saveLocally) {
        this.groupId = groupId;
        this.callback = callback;
    }

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean refresh, boolean saveLocally, boolean withMembers) {
        this(groupId, callback, refresh, saveLocally);
    }

    public void execute() {
        GroupInfo2 group = GroupInfoCache.getInstance().getGroupInfo(groupId);
        if (callback == null) {
            return;
        }
        if (group != null) {
            callback.deliverResult(0, "", group);
        } else {
            callback.deliverResult(LocalIMService.GROUP_NOT_FOUND, "no group " + groupId, null);
        }
    }
}
