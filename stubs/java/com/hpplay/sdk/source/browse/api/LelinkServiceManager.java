// Stand-in for the Lelink screen-casting SDK, which can't be had. Casting drives outside devices
// (TVs) and is not rebuilt: the service only keeps the setting it is given.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;

public class LelinkServiceManager implements ILelinkServiceManager {

    private static LelinkServiceManager sInstance;

    private LelinkSetting mSetting;

    private LelinkServiceManager() {
    }

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LelinkServiceManager();
        }
        return sInstance;
    }

    @Override
    public void setLelinkSetting(LelinkSetting setting) {
        mSetting = setting;
    }
}
