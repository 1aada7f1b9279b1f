/*
 * Thin wrapper that turns a colour string into a packed ARGB int through Android's
 * Color.parseColor.
 */
package com.dorderia.familyapp.cores.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB"; throws IllegalArgumentException for other text.
     */
    public static int generateColor(String colorStr) {
        return Color.parseColor(colorStr);
    }
}
