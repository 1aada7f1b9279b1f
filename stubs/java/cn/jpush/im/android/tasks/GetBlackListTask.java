// Stand-in for the JMessage SDK internals (the SDK can't be had): lists the users on the blacklist in the chat service's directory.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class GetBlackListTask {

    private final GetUserInfoListCallback callback;

    public GetBlackListTask(GetUserInfoListCallback callback, boolean saveLocally) {
        this.callback = callback;
    }

    public void execute() {
        List<UserInfo> users = new ArrayList<>();
        for (UserEntity user : LocalIMService.allUsers()) {
            if (user.getBlacklist() == 1) {
                users.add(user);
            }
        }
        if (callback != null) {
            callback.deliverResult(0, "", users);
        }
    }
}
