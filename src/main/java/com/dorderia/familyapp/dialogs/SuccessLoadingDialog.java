/*
 * Builds a tick dialog in code without a layout file. The window background is an oval drawable in
 * the theme colour, and the content is a centred text tick sized to match it.
 */
package com.dorderia.familyapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.dorderia.familyapp.R;

/**
 * Shown in place of the loading dialog for a moment after a success: a white tick on a round
 * theme-coloured badge. Back does not close it.
 */
public class SuccessLoadingDialog extends Dialog {

    public SuccessLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Badge side is 72 dp converted to pixels and truncated, so at density 3 it is 216 px.
        int size = (int) (72 * getContext().getResources().getDisplayMetrics().density);
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(getContext().getResources().getColor(R.color.theme));
        badge.setSize(size, size);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(badge);
        }

        TextView tick = new TextView(getContext());
        // U+2713 is the check mark character.
        tick.setText("\u2713");
        tick.setTextColor(Color.WHITE);
        tick.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        tick.setGravity(Gravity.CENTER);
        // The minimum width and height match the badge size, so the text view covers the oval and
        // its gravity centres the tick on it.
        tick.setMinimumWidth(size);
        tick.setMinimumHeight(size);
        setContentView(tick);
    }
}
