// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. A playback failure reported to player listeners.
package com.google.android.exoplayer2;

/**
 * Carries no error type, unlike the library's exception.
 */
public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
