/*
 * Converts density-independent sizes to pixels using the screen density of the given context's
 * resources.
 */
package com.dorderia.familyapp.cores.utils;

import android.content.Context;

public class DipUtils {

    /**
     * dp to whole pixels, rounded: 5 dp at density 3 gives 15.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
