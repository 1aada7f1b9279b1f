// Stand-in for the Lelink screen-casting SDK, which can't be had: one TV that a browse found.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {

    private final String mName;
    private final String mIp;

    public LelinkServiceInfo(String name, String ip) {
        mName = name;
        mIp = ip;
    }

    public String getName() {
        return mName;
    }

    public String getIp() {
        return mIp;
    }
}
