/*
 * Row of tab items that records its direct SNSlidingTabItem children, in layout order, once
 * inflation finishes.
 */
package com.sn.controlers.slidingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sn.main.SNElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of tab items; $itemList holds its SNSlidingTabItem children in page order.
 */
public class SNSlidingTabContainer extends LinearLayout {
    public List<SNElement> $itemList = new ArrayList<SNElement>();

    public SNSlidingTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cleared first so that a repeated call adds no duplicates. Items added in code after
        // inflation, or nested deeper, are never listed.
        $itemList.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SNSlidingTabItem) {
                $itemList.add(new SNElement(child));
            }
        }
    }
}
