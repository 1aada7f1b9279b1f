// Stand-in for the JMessage SDK API (the SDK can't be had): the logged-in user's account was deleted.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class UserDeletedEvent {

    public UserDeletedEvent(UserInfo myInfo) {
    }
}
