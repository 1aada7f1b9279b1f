// Stand-in for the part of androidx.core (not served by Maven Central) that flexbox 3.0.0's
// FlexboxLayout calls; hands on to the platform MarginLayoutParams.
package androidx.core.view;

import android.view.ViewGroup;

public class MarginLayoutParamsCompat {
    public static int getMarginStart(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginStart();
    }

    public static int getMarginEnd(ViewGroup.MarginLayoutParams lp) {
        return lp.getMarginEnd();
    }
}
