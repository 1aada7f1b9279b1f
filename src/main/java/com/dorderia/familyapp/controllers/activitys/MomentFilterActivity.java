/*
 * Lets the user choose an optional start and end date for filtering moments and sends them out as
 * an app event. Dates passed in through the startDate and endDate extras are shown on open.
 * Tapping either row opens a date picker seeded with the current choice or today, and its callback
 * stores the date and updates the label. Submit sends both dates, either of which may be null, on
 * a "moment_filter" event and closes the screen.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorderia.familyapp.R;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class MomentFilterActivity extends BaseActivity {

    /**
     * Null until supplied by the caller's extras or picked; the start is stored at 00:00:00 and
     * the end at 23:59:59, so the filter covers whole days.
     */
    private Date startDate;
    private Date endDate;

    @SNInjectElement(id = R.id.navBack)
    SNElement navBack;

    @SNInjectElement(id = R.id.submit)
    SNElement submit;

    @SNInjectElement(id = R.id.ll_start_date)
    SNElement mStartDateLL;

    @SNInjectElement(id = R.id.tv_start_date)
    SNElement mStartDateTV;

    @SNInjectElement(id = R.id.tv_end_date)
    SNElement mEndDateTV;

    @SNInjectElement(id = R.id.ll_end_date)
    SNElement mEndDateLL;

    @Override
    public int onLayout() {
        return R.layout.activity_moment_filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));

        Intent intent = getIntent();
        // Both extras are optional, so each date and its label are set only when present;
        // otherwise the label is left untouched.
        if (intent.getSerializableExtra("startDate") != null) {
            startDate = (Date) intent.getSerializableExtra("startDate");
            mStartDateTV.toView(TextView.class).setText(DateUtils.getMomentFilterDate($, startDate));
        }

        if (intent.getSerializableExtra("endDate") != null) {
            endDate = (Date) intent.getSerializableExtra("endDate");
            mEndDateTV.toView(TextView.class).setText(DateUtils.getMomentFilterDate($, endDate));
        }

        navBack.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });

        submit.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // The result goes out by firing the app event rather than through setResult; dates
                // never chosen travel as null values in the bundle.
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("startDate", startDate);
                mBundle.putSerializable("endDate", endDate);
                intent.putExtras(mBundle);

                $.fireAppEventListener("moment_filter", intent);
                finish();

            }
        });

        mStartDateLL.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Today is only where the picker opens; the date is kept once the user sets it.
                Date date = startDate;
                // Falls back to today as the picker's starting point while no start date is set.
                if (date == null) {
                    date = new Date(System.currentTimeMillis());
                }
                showDatePicker(date, true);
            }
        });

        mEndDateLL.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Same fallback as the start row: today only seeds the picker and is not stored
                // until the user confirms a date.
                Date date = endDate;
                if (date == null) {
                    date = new Date(System.currentTimeMillis());
                }
                showDatePicker(date, false);
            }
        });
    }

    /**
     * Callers here always pass a non-null date; a null date would open no dialog at all.
     */
    public void showDatePicker(Date date, final boolean isStartDate) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.clear();
            cal.setTime(date);
            DatePickerDialog dpd = new DatePickerDialog($.getContext(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // A cleared calendar starts with every field zero, so picking day D stores D
                    // 00:00:00.000 as a start or D 23:59:59.000 as an end, with no time taken from
                    // now.
                    Calendar cal1 = Calendar.getInstance();
                    cal1.clear();
                    if (isStartDate){
                        cal1.set(year, month, dayOfMonth, 0, 0, 0);
                        startDate = cal1.getTime();
                    }else {
                        cal1.set(year, month, dayOfMonth, 23, 59, 59);
                        endDate = cal1.getTime();
                    }



                    // The label shows the freshly built time rather than the field, which for this
                    // row holds the same value.
                    if (isStartDate){
                        mStartDateTV.toView(TextView.class).setText(DateUtils.getMomentFilterDate($, cal1.getTime()));
                    }else {
                        mEndDateTV.toView(TextView.class).setText(DateUtils.getMomentFilterDate($, cal1.getTime()));
                    }
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
            // Hides the calendar view part of the picker, leaving only the date fields.
            dpd.getDatePicker().setCalendarViewShown(false);
            dpd.show();
        }
    }

}
