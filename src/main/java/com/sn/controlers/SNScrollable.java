/*
 * Plain ViewPager subclass that adds no paging or scrolling behaviour of its own.
 */
package com.sn.controlers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Horizontally paged view whose pages are filled with SNElement.bindScrollable.
 */
public class SNScrollable extends ViewPager {

    public SNScrollable(Context context) {
        super(context);
    }

    /**
     * Called when the view is inflated from a layout.
     */
    public SNScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
