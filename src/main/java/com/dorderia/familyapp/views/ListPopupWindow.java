/*
 * Builds a scrollable column of text rows in code and shows it in a PopupWindow, either as a
 * drop-down under the anchor or pinned to the bottom of the anchor's root view. The two shorter
 * showPopupWindow overloads supply defaults: no cancel row, and a touch outside closes the popup.
 * All three end in the six-argument method. The last window shown is kept in a field so that
 * dismiss(), which every row tap calls, can close it. Each show builds a fresh window and
 * overwrites that field.
 */
package com.dorderia.familyapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.sn.main.SNElement;

/**
 * A popup list of texts. As a drop-down it opens under its anchor; as a bottom sheet
 * (fromBottom) it opens at the bottom of the anchor's window, across the full width. The item
 * equal to the current text is shown in the theme colour. A tap reports the item's index and
 * closes the popup.
 */
public class ListPopupWindow {

    /**
     * Called after the popup has been closed, with the index of the tapped row.
     */
    public interface ListPopupWindowListener {
        void onItemClick(int index);
    }

    private Context context;
    /**
     * Fixed at construction; it sets row gravity, window width, height capping and placement
     * together.
     */
    private boolean fromBottom;
    private PopupWindow popupWindow;

    public ListPopupWindow(Context context) {
        this(context, false);
    }

    public ListPopupWindow(Context context, boolean fromBottom) {
        this.context = context;
        this.fromBottom = fromBottom;
    }

    public void showPopupWindow(SNElement anchor, String current, String[] items, ListPopupWindowListener listener) {
        showPopupWindow(anchor, current, items, false, true, listener);
    }

    public void showPopupWindow(SNElement anchor, String current, String[] items, boolean showCancel,
                                ListPopupWindowListener listener) {
        showPopupWindow(anchor, current, items, showCancel, true, listener);
    }

    /**
     * @param showCancel adds a cancel row after the items; tapping it reports index items.length
     * @param outsideCancelable whether a touch outside closes the popup without a choice
     */
    public void showPopupWindow(SNElement anchor, String current, String[] items, boolean showCancel,
                                boolean outsideCancelable, final ListPopupWindowListener listener) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // One loop builds the item rows and the optional trailing cancel row alike; when i reaches
        // items.length, the row uses the platform's cancel string.
        int count = items.length + (showCancel ? 1 : 0);
        for (int i = 0; i < count; i++) {
            String text = i < items.length ? items[i] : context.getString(android.R.string.cancel);
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(fromBottom ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
            int pad = px(12);
            row.setPadding(px(16), pad, px(16), pad);
            // Only item rows can be highlighted, so the cancel row never is. A null item or a null
            // current never matches. If current appears more than once, every copy is highlighted.
            boolean selected = i < items.length && text != null && text.equals(current);
            row.setTextColor(selected ? context.getResources().getColor(R.color.theme) : Color.BLACK);
            // The loop variable is copied because the anonymous listener needs an effectively
            // final value.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the callback runs, so a listener that opens a new
                    // popup from this object does not have it closed by this tap.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);

        View anchorView = anchor.toView();
        // Bottom sheets span the window. Drop-downs match the anchor's width but are at least 160
        // dp, which also covers an anchor not yet laid out that reports width 0.
        int width = fromBottom ? ViewGroup.LayoutParams.MATCH_PARENT : Math.max(anchorView.getWidth(), px(160));
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Only drop-downs are capped. The list is measured at the chosen width with unbounded
        // height, and if it is taller than half the screen the window is held to that half and the
        // ScrollView scrolls. On a 1920 px tall screen the cap is 960 px.
        if (!fromBottom) {
            int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            if (list.getMeasuredHeight() > maxHeight) {
                height = maxHeight;
            }
        }
        // The window is created focusable, then the next lines set outside touches and
        // focusability from outsideCancelable. The white drawable is the window's background.
        popupWindow = new PopupWindow(scroll, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(outsideCancelable);
        popupWindow.setFocusable(outsideCancelable);
        if (fromBottom) {
            popupWindow.showAtLocation(anchorView.getRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.showAsDropDown(anchorView);
        }
    }

    public void dismiss() {
        // Does nothing before the first show or when the popup is already closed, so repeated
        // calls are harmless.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private int px(float dp) {
        // Converts dp to whole pixels, rounded to the nearest. At density 2.625, 12 dp is 31.5,
        // and adding 0.5 before truncating gives 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
