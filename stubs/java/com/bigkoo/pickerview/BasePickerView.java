// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which can't be had: the
// bottom sheet both pickers share, a title bar (cancel, title, submit) over the picker content.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a Dialog on the first show and pins it to the bottom of the screen. It has no slide-in or
 * slide-out animation, unlike the library's picker, which animates both ways.
 */
public abstract class BasePickerView {

    private final Context mContext;
    private Dialog mDialog;

    String submitText = "OK";
    String cancelText = "Cancel";
    String titleText = "";
    int subCalSize = 17;
    int titleColor = 0xFF000000;
    int submitColor = 0xFF057DFF;
    int cancelColor = 0xFF057DFF;
    int titleBgColor = 0xFFF5F5F5;
    int bgColor = 0xFFFFFFFF;
    /**
     * Only the alpha byte counts here: 0x66 gives a dim of 102/255 = 0.4, and the red, green and
     * blue bytes are dropped. The library paints this whole colour over the screen behind the
     * picker.
     */
    int backgroundId = 0x66000000;

    BasePickerView(Context context) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    /** The picker itself, shown under the title bar. */
    abstract View createContent();

    /** The submit button was pressed. */
    abstract void onSubmit();

    public void show() {
        if (mDialog == null) {
            mDialog = createDialog();
        }
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setBackgroundColor(titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = newBarText(cancelText, cancelColor, padding);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = newBarText(titleText, titleColor, padding);
        title.setGravity(Gravity.CENTER);
        TextView submit = newBarText(submitText, submitColor, padding);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmit();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(bgColor);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(createContent(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            // The dim behind the sheet takes its strength from the alpha of the background colour.
            window.setDimAmount(((backgroundId >>> 24) & 0xFF) / 255f);
        }
        return dialog;
    }

    private TextView newBarText(String text, int color, int padding) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, subCalSize);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
