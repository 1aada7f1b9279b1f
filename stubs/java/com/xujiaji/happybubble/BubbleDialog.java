// Stand-in for the HappyBubble library, which can't be had: a dialog whose content sits in a
// bubble placed next to the view that was clicked (above it for Position.TOP), moved by the
// offset.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {

    public enum Position {
        TOP
    }

    private BubbleLayout mBubbleLayout;
    private View mClickedView;
    private int mOffsetY;
    private boolean mCalBar;
    private boolean mContentSet;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBubbleLayout = new BubbleLayout(context);
    }

    /**
     * Whether the status bar is taken off the clicked view's screen position (the dialog window
     * starts below the status bar).
     */
    public BubbleDialog calBar(boolean calBar) {
        mCalBar = calBar;
        return this;
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        mBubbleLayout = bubbleLayout;
        return this;
    }

    public BubbleDialog setTransParentBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }

    /**
     * The position is ignored, so the bubble always goes above the clicked view; HappyBubble
     * places it on the side given.
     */
    public BubbleDialog setPosition(Position position) {
        return this;
    }

    public BubbleDialog addContentView(View view) {
        mBubbleLayout.addView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        mClickedView = view;
        return this;
    }

    public BubbleDialog setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    @Override
    public void show() {
        if (!mContentSet) {
            setContentView(mBubbleLayout);
            mContentSet = true;
        }
        placeBubble();
        super.show();
    }

    /**
     * Centres the bubble over the clicked view, its bottom mOffsetY pixels above the view's top.
     */
    private void placeBubble() {
        Window window = getWindow();
        if (window == null || mClickedView == null) {
            return;
        }
        mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        mClickedView.getLocationOnScreen(location);
        int statusBar = 0;
        if (mCalBar) {
            int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBar = id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = Math.max(0, location[0] + mClickedView.getWidth() / 2 - mBubbleLayout.getMeasuredWidth() / 2);
        params.y = Math.max(0, location[1] - statusBar - mBubbleLayout.getMeasuredHeight() - mOffsetY);
        window.setAttributes(params);
    }
}
