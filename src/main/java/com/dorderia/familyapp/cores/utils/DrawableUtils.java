package com.dorderia.familyapp.cores.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static void tintDrawable(Drawable d, int color) {
        // The tint goes on the caller's own drawable, which older platforms' wrap would not give
        // back.
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
