// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    /**
     * Arguments ignored here; ExoPlayer's builds HTTP sources.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }
}
