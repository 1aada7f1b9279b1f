// Stand-in for the JMessage SDK internals (the SDK can't be had): takes the logged-in user's refreshed profile (event 40).
package cn.jpush.im.android.helpers.event;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.message.Logger;

final class MyInfoUpdateCallback extends GetUserInfoCallback {


    MyInfoUpdateCallback(SystemEventHandler handler) {
        super(false);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, UserInfo info) {
        Logger.debug("MyInfoUpdateCallback", responseCode == 0 ? "my info: " + info : "my info failed: " + responseMessage);
    }
}
