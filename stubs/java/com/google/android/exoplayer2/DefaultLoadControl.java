// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. The default buffering policy (MediaPlayer's own).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
