/*
 * Base tab item that gives subclasses a manager and an element for the item itself, both set
 * before any subclass constructor body runs.
 */
package com.sn.controlers.slidingtab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sn.main.SNElement;
import com.sn.main.SNManager;

/**
 * One item of a sliding tab bar; subclasses fill it in their constructor through $ and $this.
 */
public class SNSlidingTabItem extends FrameLayout {
    protected SNManager $;
    protected SNElement $this;

    public SNSlidingTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        $ = new SNManager(this);
        $this = $.create(this);
    }
}
