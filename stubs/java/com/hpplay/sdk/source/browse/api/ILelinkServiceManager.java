// Stand-in for the Lelink screen-casting SDK, which can't be had: the casting service.
package com.hpplay.sdk.source.browse.api;

public interface ILelinkServiceManager {

    int TYPE_ALL = 0;

    void setLelinkSetting(LelinkSetting setting);

    void setOnBrowseListener(IBrowseListener listener);

    /**
     * Looks for TVs on the local network; the listener gets the result on the main thread.
     */
    void browse(int type);

    void stopBrowse();
}
