// Stand-in for the JMessage SDK internals (the SDK can't be had): lists the groups whose messages are blocked; no group here can be blocked, so the list is empty.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.callback.GetGroupInfoListCallback;
import cn.jpush.im.android.api.model.GroupInfo;

import java.util.ArrayList;

public class GetBlockedGroupsTask {

    private final GetGroupInfoListCallback callback;

    public GetBlockedGroupsTask(GetGroupInfoListCallback callback, boolean saveLocally) {
        this.callback = callback;
    }

    public void execute() {
        if (callback != null) {
            callback.deliverResult(0, "", new ArrayList<GroupInfo>());
        }
    }
}
