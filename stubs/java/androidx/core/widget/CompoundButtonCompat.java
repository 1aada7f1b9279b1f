// Stand-in for the part of androidx.core (not served by Maven Central) that flexbox 3.0.0's
// FlexboxHelper calls; hands on to the platform CompoundButton.
package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public class CompoundButtonCompat {
    /**
     * Needs API 23; androidx reads the drawable by reflection below that.
     */
    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }
}
