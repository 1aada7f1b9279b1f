// Stand-in for the JMessage SDK API (the SDK can't be had): the result of a user lookup.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public abstract class GetUserInfoCallback extends BasicCallback {

    public GetUserInfoCallback() {
        super();
    }

    public GetUserInfoCallback(boolean runOnUiThread) {
        super(runOnUiThread);
    }

    public abstract void gotResult(int responseCode, String responseMessage, UserInfo info);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }

    /** Delivers a result, on the main thread when this callback asked for it. */
    public final void deliverResult(final int responseCode, final String responseMessage, final UserInfo info) {
        deliver(new Runnable() {
            @Override
            public void run() {
                gotResult(responseCode, responseMessage, info);
            }
        });
    }
}
