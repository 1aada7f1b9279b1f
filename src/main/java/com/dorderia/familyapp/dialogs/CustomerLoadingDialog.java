/*
 * Builds a plain dialog whose whole content is an indeterminate ProgressBar, with the window
 * feature and cancel rules all set in onCreate before the content is attached.
 */
package com.dorderia.familyapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's loading dialog: a spinner on a transparent window that Back does not close.
 * SNLoadingBuilder makes it the dialog that $.openLoading() shows.
 */
public class CustomerLoadingDialog extends Dialog {

    public CustomerLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed before setContentView, because Android only accepts window feature
        // requests before the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(new ProgressBar(getContext()));
    }
}
