// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. The tracks of a source (listener argument type).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
