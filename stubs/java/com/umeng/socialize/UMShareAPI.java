// Stand-in for the Umeng share SDK, which can't be had: the per-app share handle. It holds no
// platform sessions, so release() has nothing to free.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void release() {
    }
}
