/*
 * Shows one UpdateAppBean passed in through the arguments Bundle, so the bean survives the
 * fragment being recreated. The update button starts download(). Its callbacks first switch the
 * button to a disabled progress state, then advance the bar. On completion they restore the button
 * and launch the installer through UpdateAppManager.installApp; a failed download restores the
 * button and shows a toast. The dialog is not dismissed after a download, so the button can start
 * another.
 */
package com.dorderia.familyapp.views.download;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderia.familyapp.R;

import java.io.File;

/**
 * 更新提示弹出框, shown by UpdateAppManager.showDialogFragment: the new version and its log, and
 * a button that downloads the apk with the bean's HttpManager and then opens the installer. A
 * forced update (constraint) has no cancel button and can't be dismissed.
 */
public class UpdateDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate and onCreateView.
     */
    static final String ARG_UPDATE_APP = "update_app";
    static final String ARG_THEME_COLOR = "theme_color";

    private UpdateAppBean mUpdateApp;
    private Button mUpdateButton;
    private Button mCancelButton;
    private ProgressBar mProgressBar;

    /**
     * Use this rather than the constructor: onCreate reads the bean from the arguments and throws
     * a NullPointerException when they are missing.
     */
    public static UpdateDialogFragment newInstance(UpdateAppBean updateApp, int themeColor) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_UPDATE_APP, updateApp);
        args.putInt(ARG_THEME_COLOR, themeColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateApp = (UpdateAppBean) getArguments().getSerializable(ARG_UPDATE_APP);
        // A forced update turns off cancelling by back press and outside tap; onCreateView also
        // hides the cancel button.
        setCancelable(!mUpdateApp.isConstraint());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_app, container, false);
        TextView title = view.findViewById(R.id.tv_update_title);
        TextView info = view.findViewById(R.id.tv_update_info);
        mUpdateButton = view.findViewById(R.id.btn_update);
        mCancelButton = view.findViewById(R.id.btn_update_cancel);
        mProgressBar = view.findViewById(R.id.pb_update);

        String version = mUpdateApp.getNewVersion();
        // The version is appended after a space, or left out when it is null or empty.
        title.setText(TextUtils.isEmpty(version) ? getString(R.string.la_update_title)
                : getString(R.string.la_update_title) + " " + version);
        info.setText(mUpdateApp.getUpdateLog());
        int themeColor = getArguments().getInt(ARG_THEME_COLOR);
        // 0 is treated as no colour, so the layout's own button background stays.
        if (themeColor != 0) {
            mUpdateButton.setBackgroundColor(themeColor);
        }
        mCancelButton.setVisibility(mUpdateApp.isConstraint() ? View.GONE : View.VISIBLE);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        return view;
    }

    void download() {
        // The file name is derived from the url. The folder and the HttpManager come from the
        // bean, as set by processData.
        String url = mUpdateApp.getApkFileUrl();
        mUpdateApp.getHttpManager().download(url, mUpdateApp.getTargetPath(), UpdateAppManager.apkFileName(url),
                new HttpManager.FileCallback() {
                    @Override
                    public void onBefore() {
                        // Callbacks are posted to the main thread later, when the dialog may
                        // already be gone. isAdded skips the view work then, but the download
                        // itself carries on.
                        if (isAdded()) {
                            // Disabling the button keeps a second tap from starting a parallel
                            // download.
                            mUpdateButton.setEnabled(false);
                            mUpdateButton.setText(R.string.la_updating);
                            mProgressBar.setProgress(0);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        if (isAdded()) {
                            // The fraction becomes a whole percent: 0.4567 gives 46.
                            mProgressBar.setProgress(Math.round(progress * 100));
                        }
                    }

                    @Override
                    public void onResponse(File file) {
                        if (isAdded()) {
                            // The button is restored before the installer is launched; the dialog
                            // itself stays open.
                            showUpdateButton();
                            UpdateAppManager.installApp(getActivity(), file);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (isAdded()) {
                            showUpdateButton();
                            Toast.makeText(getActivity(), R.string.update_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Puts the button and the bar back in their idle state after success or failure.
     */
    void showUpdateButton() {
        mProgressBar.setVisibility(View.GONE);
        mUpdateButton.setEnabled(true);
        mUpdateButton.setText(R.string.la_update_now);
    }
}
