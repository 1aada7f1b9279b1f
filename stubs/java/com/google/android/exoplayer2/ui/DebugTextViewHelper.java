// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. A helper that writes player debug text into a
// TextView; the app only declares a field of this type.
package com.google.android.exoplayer2.ui;

public final class DebugTextViewHelper {
}
