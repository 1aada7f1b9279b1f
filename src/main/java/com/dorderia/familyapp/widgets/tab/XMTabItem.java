/*
 * Tab item that builds its own vertical icon-and-label box in code, reads its two looks from
 * styled attributes and starts in the normal look. The normal and selected drawables and colours
 * are only stored here. Callers switch looks by passing them to setSrc and setTextColor, which
 * change the views without touching the stored values.
 */
package com.dorderia.familyapp.widgets.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.sn.controlers.slidingtab.SNSlidingTabItem;

/**
 * A tab item with an icon above a label. Its attributes (SNImageTextTabItem) give the label, the
 * normal and selected icons and the normal and selected text colours; XMTab switches between the
 * two looks.
 */
public class XMTabItem extends SNSlidingTabItem {

    /**
     * Both drawables are null when the attribute is absent from the layout.
     */
    Drawable src;
    Drawable selectedSrc;
    int textColor;
    int selectedColor;

    ImageView imageTab;
    TextView textTab;

    public XMTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The box fills the item and centres the icon above the label.
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        imageTab = new ImageView(context);
        // Side length of the icon, used for both its width and its height.
        int icon = $.px(24);
        box.addView(imageTab, new LinearLayout.LayoutParams(icon, icon));
        textTab = new TextView(context);
        textTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textTab.setGravity(Gravity.CENTER);
        box.addView(textTab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) $this.toView()).addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Indexes of SNImageTextTabItem: 0 label, 1 icon, 2 selected icon, 3 text colour,
        // 4 selected text colour.
        TypedArray a = $.obtainStyledAttr(attrs, R.styleable.SNImageTextTabItem);
        // All values are read before recycle, because a TypedArray must not be read after it is
        // recycled.
        textTab.setText(a.getText(0));
        src = a.getDrawable(1);
        selectedSrc = a.getDrawable(2);
        textColor = a.getColor(3, Color.GRAY);
        // Unset colours fall back to gray for the label and to the app's theme colour for the
        // selected label.
        selectedColor = a.getColor(4, context.getResources().getColor(R.color.theme));
        a.recycle();

        // Applies the normal look, so an unselected item is drawn correctly before any switch.
        setTextColor(textColor);
        setSrc(src);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Colours the label; the normal colour stays what getTextColor returns.
     */
    public void setTextColor(int color) {
        textTab.setTextColor(color);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Drawable getSrc() {
        return src;
    }

    public Drawable getSelectedSrc() {
        return selectedSrc;
    }

    /**
     * Shows the icon; the normal icon stays what getSrc returns.
     */
    public void setSrc(Drawable drawable) {
        imageTab.setImageDrawable(drawable);
    }
}
