// Stand-in for the JMessage SDK internals (the SDK can't be had): lists the users marked as friends in the chat service's directory.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class GetFriendListTask {

    private final GetUserInfoListCallback callback;

    public GetFriendListTask(GetUserInfoListCallback callback, boolean saveLocally) {
        this.callback = callback;
    }

    public void execute() {
        List<UserInfo> users = new ArrayList<>();
        for (UserEntity user : LocalIMService.allUsers()) {
            if (user.isFriend()) {
                users.add(user);
            }
        }
        if (callback != null) {
            callback.deliverResult(0, "", users);
        }
    }
}
