// Stand-in for the Tencent X5 (TBS) web view SDK, which can't be had: cookie syncing, handed on
// to android.webkit.CookieManager (the system cookie store that the web views share).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieSyncManager {

    private static CookieSyncManager sInstance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
        }
        return sInstance;
    }

    /**
     * Throws like the system CookieSyncManager when createInstance was not called first.
     */
    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager.createInstance() needs to be called before CookieSyncManager.getInstance()");
        }
        return sInstance;
    }

    /**
     * Writes the cookies held in memory to storage.
     */
    public void sync() {
        CookieManager.getInstance().flush();
    }
}
