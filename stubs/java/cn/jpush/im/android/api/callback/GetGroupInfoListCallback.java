// Stand-in for the JMessage SDK API (the SDK can't be had): the result of a lookup of several groups.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public abstract class GetGroupInfoListCallback extends BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage, List<GroupInfo> groupInfoList);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, null);
    }

    /** Delivers a result, on the main thread when this callback asked for it. */
    public final void deliverResult(final int responseCode, final String responseMessage, final List<GroupInfo> groupInfoList) {
        deliver(new Runnable() {
            @Override
            public void run() {
                gotResult(responseCode, responseMessage, groupInfoList);
            }
        });
    }
}
