// Stand-in for the JMessage SDK API (the SDK can't be had): the result of a lookup of several users.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class GetUserInfoListCallback extends BasicCallback {

    public GetUserInfoListCallback(boolean runOnUiThread) {
        super(runOnUiThread);
    }

    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }

    /** Delivers a result, on the main thread when this callback asked for it. */
    public final void deliverResult(final int responseCode, final String responseMessage, final List<UserInfo> userInfoList) {
        deliver(new Runnable() {
            @Override
            public void run() {
                gotResult(responseCode, responseMessage, userInfoList);
            }
        });
    }
}
