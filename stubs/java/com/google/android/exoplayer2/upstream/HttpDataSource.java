// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form.
package com.google.android.exoplayer2.upstream;

/**
 * Empty here; ExoPlayer's adds request-property methods.
 */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
