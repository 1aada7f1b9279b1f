// Stand-in for the Lelink screen-casting SDK, which can't be had: plays a media URL on a TV. TVs
// are outside devices and are not rebuilt, so no connection can be made: start() reports
// ERROR_CONNECT unless connect() reached the TV, which it never does here.
package com.hpplay.sdk.source.api;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class LelinkPlayer {

    private ILelinkPlayerListener mListener;
    private LelinkServiceInfo mConnected;
    private String mUrl;

    public LelinkPlayer(Context context) {
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Connects to the TV; false when it cannot be reached.
     */
    public boolean connect(LelinkServiceInfo info) {
        // Never connects here, so stop() never sends onStop.
        mConnected = null;
        return false;
    }

    public void setDataSource(String url) {
        mUrl = url;
    }

    public void start() {
        if (mListener == null) {
            return;
        }
        if (mConnected == null || mUrl == null) {
            mListener.onError(ILelinkPlayerListener.ERROR_CONNECT, 0);
        } else {
            mListener.onStart();
        }
    }

    public void stop() {
        if (mConnected != null && mListener != null) {
            mListener.onStop();
        }
        mConnected = null;
    }
}
