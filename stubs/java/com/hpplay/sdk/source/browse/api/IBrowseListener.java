// Stand-in for the Lelink screen-casting SDK, which can't be had: receives the TVs found by a
// browse.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {

    int BROWSE_SUCCESS = 1;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
