// Stand-in for the JMessage SDK internals (the SDK can't be had): looks users up in the chat service's directory, by uid or by name.
package cn.jpush.im.android.message;

import cn.jpush.im.android.LocalIMService;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class UserEventNotifier {

    /** The result of a fetch: the ids of the users the directory does not know. */
    public interface UserInfoFetchCallback {
        void gotResult(int responseCode, String responseMessage, List<String> missingUsers);
    }

    /** The uid of the user, 0 when the directory does not know the user. */
    public static long getUserId(String username, String appKey) {
        UserEntity user = LocalIMService.findUser(username, appKey);
        return user == null ? 0L : user.getUserID();
    }

    public static void notifyUserInfoChanged(String username, String appKey, long uid) {
        Logger.debug("UserEventNotifier", "user info changed: " + username + " " + uid);
    }

    public static void fetchUserInfo(long uid, UserInfoFetchCallback callback) {
        fetchUserInfo(Collections.singletonList(uid), callback);
    }

    public static void fetchUserInfo(Collection<Long> uids, UserInfoFetchCallback callback) {
        List<String> missing = new ArrayList<>();
        for (Long uid : uids) {
            if (LocalIMService.findUser(uid) == null) {
                missing.add(String.valueOf(uid));
            }
        }
        if (callback != null) {
            callback.gotResult(0, "", missing);
        }
    }

    public static void fetchUserInfo(Collection<Long> uids, GetUserInfoListCallback callback) {
        getUserInfoList(uids, callback);
    }

    public static void getUserInfo(long uid, GetUserInfoCallback callback) {
        UserEntity user = LocalIMService.findUser(uid);
        if (callback != null) {
            if (user != null) {
                callback.deliverResult(0, "", user);
            } else {
                callback.deliverResult(LocalIMService.USER_NOT_FOUND, "no user " + uid, null);
            }
        }
    }

    /** The users the directory knows among the uids. */
    public static void getUserInfoList(Collection<Long> uids, GetUserInfoListCallback callback) {
        List<UserInfo> users = new ArrayList<>();
        for (Long uid : uids) {
            UserEntity user = LocalIMService.findUser(uid);
            if (user != null) {
                users.add(user);
            }
        }
        if (callback != null) {
            callback.deliverResult(0, "", users);
        }
    }
}
