/*
 * A tab item that shows a single image. The constructor inflates the item layout into itself and
 * reads the drawable at index 1 of the SNImageTextTabItem attributes. setSrc both stores the
 * drawable and pushes it into the imageTab view.
 */
package com.dorderia.familyapp.widgets.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.dorderia.familyapp.R;
import com.sn.controlers.slidingtab.SNSlidingTabItem;

public class CTabItem extends SNSlidingTabItem {

    Drawable src;

    public Drawable getSrc() {
        return src;
    }

    public void setSrc(Drawable src) {
        this.src = src;
        $this.id(R.id.imageTab).image(src);
    }

    public CTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This must run before setSrc, which looks up imageTab inside $this.
        $this = $.layoutInflateResId(R.layout.widget_c_tab_bar_item, (ViewGroup) $this.toView());

        TypedArray a = $.obtainStyledAttr(attrs, R.styleable.SNImageTextTabItem);
        src = a.getDrawable(1);
        a.recycle();

        setSrc(src);
    }
}
