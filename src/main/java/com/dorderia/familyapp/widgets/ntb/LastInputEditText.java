/*
 * Keeps a bare cursor at the end of the text by correcting every selection change, and leaves
 * ranged selections alone.
 */
package com.dorderia.familyapp.widgets.ntb;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose cursor stays after the last character: a tap or a new text that would put a
 * bare cursor elsewhere moves it to the end. Selecting a range still works.
 */
public class LastInputEditText extends EditText {

    public LastInputEditText(Context context) {
        super(context);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed cursor away from the end is moved. The setSelection call fires this
        // method again with start equal to the length, and that ends it. Example: with text "abc",
        // a tap at 1 gives (1,1), which is moved to (3,3).
        if (selStart == selEnd && getText() != null && selStart != getText().length()) {
            setSelection(getText().length());
        }
    }
}
