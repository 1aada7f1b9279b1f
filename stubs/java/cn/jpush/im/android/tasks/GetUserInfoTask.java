// Stand-in for the JMessage SDK internals (the SDK can't be had): fetches a user's profile from the chat service's directory. The directory always holds the current
// profile, so the refresh options change nothing here.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.conversation.UserEntity;

public class GetUserInfoTask {

    private final String username;
    private final String appKey;
    private final long uid;
    private final GetUserInfoCallback callback;

    public GetUserInfoTask(String username, String appKey, GetUserInfoCallback callback, boolean refresh, boolean saveLocally, boolean notify) {
        this.username = username;
        this.appKey = appKey;
        this.uid = 0L;
        this.callback = callback;
    }

    public GetUserInfoTask(long uid, GetUserInfoCallback callback, boolean refresh, boolean saveLocally, boolean notify) {
        this.username = null;
        this.appKey = null;
        this.uid = uid;
        this.callback = callback;
    }

    public void execute() {
        UserEntity user = username != null ? LocalIMService.findUser(username, appKey) : LocalIMService.findUser(uid);
        if (callback == null) {
            return;
        }
        if (user != null) {
            callback.deliverResult(0, "", user);
        } else {
            callback.deliverResult(LocalIMService.USER_NOT_FOUND, "no user " + (username != null ? username : String.valueOf(uid)), null);
        }
    }
}
