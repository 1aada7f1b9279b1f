// Stand-in for the Lelink screen-casting SDK, which can't be had: the casting service.
package com.hpplay.sdk.source.browse.api;

public interface ILelinkServiceManager {
    void setLelinkSetting(LelinkSetting setting);
}
