/*
 * Plain ImageView subclass with no added behaviour.
 */
package com.sn.controlers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The framework's ImageView, usable from code and from layouts.
 */
public class SNImageView extends ImageView {

    public SNImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this constructor; the single-argument one is for code.
     */
    public SNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
