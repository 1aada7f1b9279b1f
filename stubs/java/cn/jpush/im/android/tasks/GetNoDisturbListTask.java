// Stand-in for the JMessage SDK internals (the SDK can't be had): lists the users and groups whose messages raise no notification.
package cn.jpush.im.android.tasks;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetNoDisturbListCallback;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class GetNoDisturbListTask {

    private final GetNoDisturbListCallback callback;

    public GetNoDisturbListTask(boolean saveLocally) {
        this(null, saveLocally);
    }

    public GetNoDisturbListTask(GetNoDisturbListCallback callback, boolean saveLocally) {
        this.callback = callback;
    }

    public void execute() {
        List<UserInfo> users = new ArrayList<>();
        for (UserEntity user : LocalIMService.allUsers()) {
            if (user.getNoDisturb() == 1) {
                users.add(user);
            }
        }
        if (callback != null) {
            // no group here can be set to no-disturb
            callback.deliverResult(0, "", users, new ArrayList<GroupInfo>());
        }
    }
}
