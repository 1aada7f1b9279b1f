// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form. What a prepared source holds: one window (the media) or
// none before a source is prepared.
package com.google.android.exoplayer2;

public final class Timeline {

    public static final Timeline EMPTY = new Timeline(0, false);

    private final int windowCount;
    private final boolean seekable;

    Timeline(int windowCount, boolean seekable) {
        this.windowCount = windowCount;
        this.seekable = seekable;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }

    /**
     * Fills the given window with the one at the index and returns it.
     */
    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex < 0 || windowIndex >= windowCount) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + windowCount);
        }
        // Only isSeekable is filled in, while the library's window also carries duration, default
        // position and more.
        window.isSeekable = seekable;
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
    }
}
