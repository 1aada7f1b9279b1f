// Stand-in for the SegmentControlView library, which can't be had: a row of segments for layouts.
// The segment labels come from the framework attribute android:entries (a string-array) in the
// layout. Touching a segment selects it and tells the listener; setSelectedIndex selects without
// telling it.
package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControlView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFF1E88E5;

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int newSelectedIndex);
    }

    private OnSegmentChangedListener mListener;
    private int mSelectedIndex;

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        CharSequence[] texts = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            texts = a.getTextArray(0);
            a.recycle();
        }
        // Unselected segments sit on white, so their text reads on any header colour.
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.WHITE);
        frame.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density), SELECTED_COLOR);
        setBackground(frame);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        if (texts != null) {
            for (int i = 0; i < texts.length; i++) {
                final int index = i;
                TextView segment = new TextView(context);
                segment.setText(texts[i]);
                segment.setGravity(Gravity.CENTER);
                segment.setPadding(padding, padding, padding, padding);
                segment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (index != mSelectedIndex) {
                            setSelectedIndex(index);
                            if (mListener != null) {
                                mListener.onSegmentChanged(index);
                            }
                        }
                    }
                });
                addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
        }
        updateSegments();
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        updateSegments();
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        mListener = listener;
    }

    /** The selected segment is filled, the others are outlined. */
    private void updateSegments() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            boolean selected = i == mSelectedIndex;
            segment.setSelected(selected);
            segment.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            segment.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
        }
    }
}
