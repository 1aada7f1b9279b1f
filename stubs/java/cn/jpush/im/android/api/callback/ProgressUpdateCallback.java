// Stand-in for the JMessage SDK API (the SDK can't be had): progress of an upload or download, from 0 to 1.
package cn.jpush.im.android.api.callback;

public abstract class ProgressUpdateCallback {

    public abstract void onProgressUpdate(double percent);
}
