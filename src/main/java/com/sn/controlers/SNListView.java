/*
 * Plain ListView subclass that adds no behaviour of its own.
 */
package com.sn.controlers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The framework's ListView, used in layouts for lists bound with SNElement.bindListAdapter.
 */
public class SNListView extends ListView {

    public SNListView(Context context) {
        super(context);
    }

    /**
     * Called by layout inflation; the Context-only constructor is for code.
     */
    public SNListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
