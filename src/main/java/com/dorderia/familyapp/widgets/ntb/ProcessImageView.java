/*
 * Plain ImageView subclass with no added behaviour, usable by name in layouts.
 */
package com.dorderia.familyapp.widgets.ntb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image shown while a video is being compressed; it is only shown and hidden.
 */
public class ProcessImageView extends ImageView {

    public ProcessImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this AttributeSet constructor.
     */
    public ProcessImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
