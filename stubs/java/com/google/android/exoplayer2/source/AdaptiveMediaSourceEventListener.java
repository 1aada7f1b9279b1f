// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. Listener for adaptive-stream loading events; MediaPlayer
// reports none, so nothing calls it.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
