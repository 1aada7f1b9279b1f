/*
 * Shows a dialog with a progress bar and a percentage label that the download code updates through
 * setProgress and dismisses when it ends.
 */
package com.dorderia.familyapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorderia.familyapp.R;

/**
 * Progress of a file being saved: a bar and the percentage. It cannot be cancelled by the user;
 * the download closes it.
 */
public class DownloadingDialog extends Dialog {

    private final ProgressBar mProgressBar;
    private final TextView mPercentText;

    public DownloadingDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_downloading, null);
        setContentView(view);
        // The back key and a touch outside the dialog do not close it.
        setCancelable(false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_downloading);
        mPercentText = (TextView) view.findViewById(R.id.tv_downloading_percent);
    }

    public void setProgress(int progress, int max) {
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        // Integer percentage: progress 37 of max 200 gives 3700 / 200 = 18%. A max of 0 shows
        // empty text rather than dividing by zero.
        mPercentText.setText(max > 0 ? (progress * 100 / max) + "%" : "");
    }
}
