// Stand-in for the HappyBubble library, which can't be had: the bubble a BubbleDialog shows its
// content in, a rounded box in the bubble colour.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    private final GradientDrawable mBubble = new GradientDrawable();

    public BubbleLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Fixed 8dp corners and no arrow, unlike HappyBubble, whose bubble points an arrow at its
        // anchor.
        mBubble.setCornerRadius(8 * density);
        mBubble.setColor(0xFFFFFFFF);
        setBackground(mBubble);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
    }

    public void setBubbleColor(int color) {
        mBubble.setColor(color);
        invalidate();
    }
}
