// Stand-in for the ExoPlayer 2 library (the old r2.0-era API the app is written against), which
// can't be had in that form.
package com.google.android.exoplayer2;

public final class C {

    /** A time or position that is not set. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types, as Util.inferContentType tells them. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
}
