package com.dorderia.familyapp.cores.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static void tintDrawable(Drawable d, int color) {
        // The tint is set on the drawable that wrap returns, and that wrapper is not given back to
        // the caller.
        DrawableCompat.setTint(DrawableCompat.wrap(d), color);
    }
}
