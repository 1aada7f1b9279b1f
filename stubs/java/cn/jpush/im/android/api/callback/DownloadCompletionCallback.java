// Stand-in for the JMessage SDK API (the SDK can't be had): the end of a media download.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

import java.io.File;

public abstract class DownloadCompletionCallback extends BasicCallback {

    public DownloadCompletionCallback(boolean runOnUiThread) {
        super(runOnUiThread);
    }

    public abstract void onComplete(int responseCode, String responseMessage, File file);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        onComplete(responseCode, responseMessage, null);
    }

    /** Delivers the end of a download, on the main thread when this callback asked for it. */
    public final void deliverResult(final int responseCode, final String responseMessage, final File file) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onComplete(responseCode, responseMessage, file);
            }
        });
    }
}
