// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. Makes the container readers for a media file;
// MediaPlayer has its own.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
