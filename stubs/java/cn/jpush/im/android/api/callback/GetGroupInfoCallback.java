// Stand-in for the JMessage SDK API (the SDK can't be had): the result of a group lookup.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.api.BasicCallback;

public abstract class GetGroupInfoCallback extends BasicCallback {

    public GetGroupInfoCallback(boolean runOnUiThread) {
        super(runOnUiThread);
    }

    public abstract void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }

    /** Delivers a result, on the main thread when this callback asked for it. */
    public final void deliverResult(final int responseCode, final String responseMessage, final GroupInfo groupInfo) {
        deliver(new Runnable() {
            @Override
            public void run() {
                gotResult(responseCode, responseMessage, groupInfo);
            }
        });
    }
}
