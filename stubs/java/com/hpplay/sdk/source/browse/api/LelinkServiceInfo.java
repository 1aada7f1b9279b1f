// Stand-in for the Lelink screen-casting SDK, which can't be had: one TV that a browse found.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {

    private String mName;

    public String getName() {
        // Always null here, as nothing sets the name.
        return mName;
    }
}
