// Stand-in for the part of androidx.core (not served by Maven Central) that flexbox 3.0.0's
// FlexboxLayout calls; hands on to the platform View.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
