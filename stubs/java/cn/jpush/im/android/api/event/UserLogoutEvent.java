// Stand-in for the JMessage SDK API (the SDK can't be had): the logged-in user was logged out by the service.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class UserLogoutEvent {

    public UserLogoutEvent(UserInfo myInfo) {
    }
}
