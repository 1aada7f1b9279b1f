// Stand-in for the JMessage SDK internals (the SDK can't be had): fetches several groups at once from the groups this device knows.
package cn.jpush.im.android.tasks;

import android.content.Context;

import cn.jpush.im.android.conversation.GroupInfo2;
import cn.jpush.im.android.conversation2.GroupInfoCache;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetGroupInfoListTask {

    /** The result of a batch fetch: the groups that could not be found. */
    public interface GetGroupInfoInBatchCallback {
        void gotResult(int responseCode, String responseMessage, Map<Long, GetGroupInfoListTaskMng.GroupEntity> missingGroups);
    }

    private final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups;
    private final GetGroupInfoInBatchCallback callback;

    public GetGroupInfoListTask(Context context, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups,
                                GetGroupInfoInBatchCallback callback, boolean saveLocally) {
        this.groups = groups;
        this.callback = callback;
    }

    public void execute() {
        Map<Long, GetGroupInfoListTaskMng.GroupEntity> missing = new LinkedHashMap<>();
        for (Map.Entry<Long, GetGroupInfoListTaskMng.GroupEntity> entry : groups.entrySet()) {
            GroupInfo2 group = GroupInfoCache.getInstance().getGroupInfo(entry.getKey());
            if (group == null) {
                missing.put(entry.getKey(), entry.getValue());
            }
        }
        if (callback != null) {
            callback.gotResult(0, "", missing);
        }
    }
}
