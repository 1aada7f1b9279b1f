// Stand-in for the Lelink screen-casting SDK, which can't be had: the state of a cast.
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {

    int ERROR_CONNECT = 1;

    void onStart();

    void onStop();

    void onError(int what, int extra);
}
