// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which can't be had: picks
// one item of a list (a NumberPicker wheel) and hands its index to the listener on submit.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * One NumberPicker wheel stands in for the library's three linked wheels. Only a first-level list
 * can be set, and on submit the listener gets the chosen index with 0 for the second and third
 * options and a null view.
 */
public class OptionsPickerView extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener mListener;
    private final List<String> mItems = new ArrayList<>();
    private int mSelected;
    private NumberPicker mWheel;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        mListener = listener;
    }

    public void setPicker(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        if (mWheel != null) {
            bindWheel();
        }
    }

    @Override
    View createContent() {
        mWheel = new NumberPicker(getContext());
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setWrapSelectorWheel(false);
        bindWheel();
        return mWheel;
    }

    private void bindWheel() {
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(0, mItems.size() - 1));
        mWheel.setDisplayedValues(mItems.isEmpty() ? null : mItems.toArray(new String[0]));
        mWheel.setValue(Math.max(0, Math.min(mSelected, mItems.size() - 1)));
    }

    @Override
    void onSubmit() {
        if (mItems.isEmpty()) {
            return;
        }
        mSelected = mWheel.getValue();
        if (mListener != null) {
            mListener.onOptionsSelect(mSelected, 0, 0, null);
        }
    }

    public static class Builder {
        private final OptionsPickerView picker;

        public Builder(Context context, OnOptionsSelectListener listener) {
            picker = new OptionsPickerView(context, listener);
        }

        public Builder setSubmitText(String submitText) {
            picker.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            picker.cancelText = cancelText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            picker.titleText = titleText;
            return this;
        }

        public Builder setSubCalSize(int subCalSize) {
            picker.subCalSize = subCalSize;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            picker.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            picker.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            picker.cancelColor = cancelColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            picker.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            picker.bgColor = bgColor;
            return this;
        }

        /** The wheel's own text size; the plain wheel keeps the system size. */
        public Builder setContentTextSize(int size) {
            return this;
        }

        /** Labels next to the wheel; the plain wheel has none. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** The wheel's divider colour; the plain wheel keeps the system colour. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** The centre item's colour; the plain wheel keeps the system colour. */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setBackgroundId(int backgroundId) {
            picker.backgroundId = backgroundId;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            picker.mSelected = option1;
            return this;
        }

        public OptionsPickerView build() {
            return picker;
        }
    }
}
