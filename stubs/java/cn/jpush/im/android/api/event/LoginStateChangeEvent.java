// Stand-in for the JMessage SDK API (the SDK can't be had): the login of this user ended, and why.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class LoginStateChangeEvent {

    public enum Reason {
        user_password_change, user_logout, user_deleted, user_disabled
    }

    /**
     * Both arguments are dropped, while the SDK's event returns them from getMyInfo and getReason.
     */
    public LoginStateChangeEvent(UserInfo myInfo, Reason reason) {
    }
}
