// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. A media source names the URI that SimpleExoPlayer hands to
// android.media.MediaPlayer, which reads the container and streaming formats it supports itself.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * Not part of the library's MediaSource.
     */
    Uri getUri();
}
