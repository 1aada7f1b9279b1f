// Stand-in for the JMessage SDK's base callback (the SDK can't be had): a result with a code (0 = success) and a text.
package cn.jpush.im.api;

import android.os.Handler;
import android.os.Looper;

public abstract class BasicCallback {

    private final boolean runOnUiThread;

    public BasicCallback() {
        this(true);
    }

    public BasicCallback(boolean runOnUiThread) {
        this.runOnUiThread = runOnUiThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage);

    /** Runs a result on the main thread when this callback asked for it, else on the calling thread. */
    public final void deliver(Runnable result) {
        if (runOnUiThread && Looper.getMainLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(result);
        } else {
            result.run();
        }
    }

    /** Delivers a plain result (code and text). */
    public final void deliverResult(final int responseCode, final String responseMessage) {
        deliver(new Runnable() {
            @Override
            public void run() {
                gotResult(responseCode, responseMessage);
            }
        });
    }
}
