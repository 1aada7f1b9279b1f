// Stand-in for the FloatWindow library, which can't be had: floating windows over other screens,
// handed on to the WindowManager (an application-overlay window, which needs the
// SYSTEM_ALERT_WINDOW permission). Positions and sizes are given as a ratio of the screen's width
// (screenType 0) or height (1). The window stays where it is put (no dragging).
package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {

    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> sWindows = new HashMap<>();

    public static B with(Context context) {
        return new B(context);
    }

    /**
     * The window built under the tag, or null.
     */
    public static IFloatWindow get(String tag) {
        return sWindows.get(tag);
    }

    /**
     * Removes the window built under the tag from the screen and forgets it.
     */
    public static void destroy(String tag) {
        IFloatWindow window = sWindows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public static final class B {
        private final Context mContext;
        private View mView;
        private int mX;
        private int mY;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private String mTag = DEFAULT_TAG;

        private B(Context context) {
            mContext = context;
        }

        public B setView(View view) {
            mView = view;
            return this;
        }

        public B setX(int x) {
            mX = x;
            return this;
        }

        public B setY(int screenType, float ratio) {
            mY = (int) (screenSize(mContext, screenType) * ratio);
            return this;
        }

        public B setWidth(int screenType, float ratio) {
            mWidth = (int) (screenSize(mContext, screenType) * ratio);
            return this;
        }

        /** How the window may be dragged; this window stays put. */
        public B setMoveType(int moveType) {
            // The argument is ignored, so the window never moves; the FloatWindow library lets the
            // user drag it in the way moveType names.
            return this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return this;
        }

        /** Whether the window also shows over other apps; as an overlay window it always does. */
        public B setDesktopShow(boolean show) {
            // The argument is ignored; in the FloatWindow library, a window without desktop show
            // is hidden whenever the app goes to the background.
            return this;
        }

        /**
         * Registers the window under its tag; show() puts it on the screen.
         */
        public void build() {
            if (sWindows.containsKey(mTag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, please set a new tag for the new FloatWindow");
            }
            if (mView == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            sWindows.put(mTag, new OverlayWindow(mContext, mView, mX, mY, mWidth));
        }
    }

    private static int screenSize(Context context, int screenType) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return screenType == 0 ? metrics.widthPixels : metrics.heightPixels;
    }

    private static final class OverlayWindow extends IFloatWindow {
        private final Context mContext;
        private final View mView;
        private final WindowManager mWindowManager;
        private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        private boolean mAdded;

        OverlayWindow(Context context, View view, int x, int y, int width) {
            mContext = context;
            mView = view;
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            mParams.format = PixelFormat.RGBA_8888;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mParams.gravity = Gravity.START | Gravity.TOP;
            mParams.width = width;
            mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mParams.x = x;
            mParams.y = y;
        }

        @Override
        public void show() {
            if (mAdded) {
                mView.setVisibility(View.VISIBLE);
                return;
            }
            try {
                mWindowManager.addView(mView, mParams);
                mAdded = true;
            } catch (RuntimeException e) {
                // No overlay permission: the window cannot be shown.
                Log.w("FloatWindow", "cannot show the floating window", e);
            }
        }

        @Override
        public void updateY(int screenType, float ratio) {
            mParams.y = (int) (screenSize(mContext, screenType) * ratio);
            if (mAdded) {
                mWindowManager.updateViewLayout(mView, mParams);
            }
        }

        @Override
        void dismiss() {
            if (mAdded) {
                mWindowManager.removeView(mView);
                mAdded = false;
            }
        }
    }
}
