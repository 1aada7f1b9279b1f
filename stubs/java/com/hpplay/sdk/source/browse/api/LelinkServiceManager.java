// Stand-in for the Lelink screen-casting SDK, which can't be had. Casting drives outside devices
// (TVs), which are not rebuilt: a browse finds no
// TV, so it reports success with an empty list.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LelinkServiceManager implements ILelinkServiceManager {

    private static LelinkServiceManager sInstance;

    private IBrowseListener mBrowseListener;
    private boolean mBrowsing;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LelinkServiceManager() {
    }

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LelinkServiceManager();
        }
        return sInstance;
    }

    /**
     * The setting is ignored here.
     */
    @Override
    public void setLelinkSetting(LelinkSetting setting) {
    }

    @Override
    public void setOnBrowseListener(IBrowseListener listener) {
        mBrowseListener = listener;
    }

    @Override
    public void browse(int type) {
        mBrowsing = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stopBrowse() before this posted run suppresses the one empty report; a later
                // browse() arms it again.
                if (mBrowsing && mBrowseListener != null) {
                    mBrowseListener.onBrowse(IBrowseListener.BROWSE_SUCCESS, new ArrayList<LelinkServiceInfo>());
                }
            }
        });
    }

    @Override
    public void stopBrowse() {
        mBrowsing = false;
    }
}
