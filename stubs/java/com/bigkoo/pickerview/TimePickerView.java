// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which can't be had: picks
// a date and time on NumberPicker wheels (the fields setType switches on) and hands it, with the
// view given to show(View), to the listener on submit.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Calendar fields of the wheels, in setType order. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener mListener;
    private boolean[] mType = {true, true, true, true, true, true};
    private Calendar mDate = Calendar.getInstance();
    private Calendar mStartDate;
    private Calendar mEndDate;
    private final NumberPicker[] mWheels = new NumberPicker[FIELDS.length];
    private View mClickedView;

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * Shows the picker; the view comes back as the listener's second argument.
     */
    public void show(View v) {
        mClickedView = v;
        show();
    }

    @Override
    View createContent() {
        LinearLayout wheels = new LinearLayout(getContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // Only the year wheel is bounded by setRangDate here, so months, days and times past
        // either end stay selectable, whereas the library also narrows those wheels at the range's
        // ends.
        int minYear = mStartDate != null ? mStartDate.get(Calendar.YEAR) : 1900;
        int maxYear = mEndDate != null ? mEndDate.get(Calendar.YEAR) : 2100;
        int[][] ranges = {{minYear, maxYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < FIELDS.length; i++) {
            if (!mType[i]) {
                continue;
            }
            // NumberPicker wraps past its ends by default, so these wheels run round, whereas the
            // library's wheels stop at their ends unless made cyclic.
            NumberPicker wheel = new NumberPicker(getContext());
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setMinValue(ranges[i][0]);
            wheel.setMaxValue(ranges[i][1]);
            int value = mDate.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
            wheel.setValue(Math.max(ranges[i][0], Math.min(ranges[i][1], value)));
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDayRange();
                }
            });
            mWheels[i] = wheel;
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        updateDayRange();
        return wheels;
    }

    /**
     * The day wheel ends at the length of the chosen month.
     */
    private void updateDayRange() {
        if (mWheels[2] == null) {
            return;
        }
        Calendar month = readWheels();
        month.set(Calendar.DAY_OF_MONTH, 1);
        mWheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar readWheels() {
        Calendar date = (Calendar) mDate.clone();
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                date.set(FIELDS[i], mWheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        int day = mWheels[2] != null ? mWheels[2].getValue() : mDate.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return date;
    }

    /**
     * A date outside the range given to setRangDate is moved to its nearer end.
     */
    @Override
    void onSubmit() {
        Calendar date = readWheels();
        if (mStartDate != null && date.before(mStartDate)) {
            date = (Calendar) mStartDate.clone();
        } else if (mEndDate != null && date.after(mEndDate)) {
            date = (Calendar) mEndDate.clone();
        }
        mDate = date;
        if (mListener != null) {
            mListener.onTimeSelect(date.getTime(), mClickedView);
        }
    }

    public static class Builder {
        private final TimePickerView picker;

        public Builder(Context context, OnTimeSelectListener listener) {
            picker = new TimePickerView(context, listener);
        }

        /** Which wheels show: year, month, day, hours, minutes, seconds. */
        public Builder setType(boolean[] type) {
            picker.mType = type;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            picker.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            picker.submitText = submitText;
            return this;
        }

        /** The wheels' own text size; the plain wheels keep the system size. */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setSubCalSize(int subCalSize) {
            picker.subCalSize = subCalSize;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            picker.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setDate(Calendar date) {
            picker.mDate = (Calendar) date.clone();
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            picker.mStartDate = startDate;
            picker.mEndDate = endDate;
            return this;
        }

        /** Unit labels next to the wheels; the plain wheels have none. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        /** Labels next to the wheels; the plain wheels have none. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** The wheels' divider colour; the plain wheels keep the system colour. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** Where the picker is attached; this picker is a dialog of its own. */
        public Builder setDecorView(ViewGroup decorView) {
            return this;
        }

        public Builder setBackgroundId(int backgroundId) {
            picker.backgroundId = backgroundId;
            return this;
        }

        public TimePickerView build() {
            return picker;
        }
    }
}
