// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        // The track selector and load control are ignored, whereas the library's player uses both.
        return new SimpleExoPlayer(context);
    }
}
