// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. Buffering policy of a player; SimpleExoPlayer leaves
// buffering to android.media.MediaPlayer.
package com.google.android.exoplayer2;

public interface LoadControl {
}
