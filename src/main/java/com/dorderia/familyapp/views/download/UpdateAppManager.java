/*
 * Runs an app update check. A Builder collects the activity, HttpManager, url, method, params,
 * folder and colour. checkNewApp sends the request, and processData passes the reply to
 * UpdateCallback.parseJson. A positive result is stored in mUpdateApp with the HttpManager and
 * folder attached; showDialogFragment, called by the default hasNewApp, then shows the dialog for
 * it, so it needs a finished positive check first. The static helpers name the apk file and start
 * the installer once the dialog has downloaded it.
 */
package com.dorderia.familyapp.views.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * App更新管理器: asks the update url for the newest version through the HttpManager, lets the
 * UpdateCallback parse the answer, and shows the update dialog, which downloads the apk into the
 * target folder and hands it to the package installer through UpdateFileProvider.
 */
public class UpdateAppManager {

    /**
     * Fragment tag that lets showDialogFragment detect a dialog that is already showing.
     */
    static final String DIALOG_TAG = "update_app_dialog";
    /**
     * MIME type set on the installer intent.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    private Activity mActivity;
    private HttpManager mHttpManager;
    private String mUpdateUrl;
    private boolean mIsPost;
    private Map<String, String> mParams;
    private String mTargetPath;
    private int mThemeColor;
    /**
     * Null until a check finds a newer version. A later negative check does not clear it.
     */
    private UpdateAppBean mUpdateApp;

    /**
     * Copies the Builder's values without checks. A missing HttpManager only surfaces as a
     * NullPointerException when checkNewApp sends the request.
     */
    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
        mIsPost = builder.isPost;
        mParams = builder.params;
        mTargetPath = builder.targetPath;
        mThemeColor = builder.themeColor;
    }

    /**
     * 检测是否有新版本
     */
    public void checkNewApp(final UpdateCallback callback) {
        // onBefore runs on the calling thread before the request. onAfter always comes before the
        // result, on success and on error alike.
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String response) {
                callback.onAfter();
                processData(response, callback);
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                // A network or HTTP error reaches noNewApp with the HttpManager's message, the
                // same method used when there is no newer version.
                callback.noNewApp(error);
            }
        };
        // Without setParams an empty map is sent, so the HttpManager never receives null.
        Map<String, String> params = mParams == null ? new HashMap<String, String>() : mParams;
        if (mIsPost) {
            mHttpManager.asyncPost(mUpdateUrl, params, answer);
        } else {
            mHttpManager.asyncGet(mUpdateUrl, params, answer);
        }
    }

    void processData(String json, UpdateCallback callback) {
        // A null bean, or one not marked "Yes", is reported as "No new version" instead of
        // failing.
        UpdateAppBean bean = callback.parseJson(json);
        if (bean != null && bean.isUpdate()) {
            bean.setHttpManager(mHttpManager);
            bean.setTargetPath(mTargetPath);
            mUpdateApp = bean;
            callback.hasNewApp(bean, this);
        } else {
            callback.noNewApp("No new version");
        }
    }

    /**
     * 跳转到更新页面: shows the update dialog for the version found by checkNewApp.
     */
    public void showDialogFragment() {
        // Does nothing before a positive check, for an activity that is not a FragmentActivity, or
        // when the activity is finishing or destroyed.
        if (mUpdateApp == null || !(mActivity instanceof FragmentActivity) || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) mActivity;
        // If a dialog is already registered under DIALOG_TAG, a repeated check does not stack a
        // second one.
        if (activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        UpdateDialogFragment dialog = UpdateDialogFragment.newInstance(mUpdateApp, mThemeColor);
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
        // has saved its state; the cost is that the dialog may not be restored.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, DIALOG_TAG).commitAllowingStateLoss();
    }

    /**
     * The file name of the apk: the last part of its url, or "update.apk".
     */
    static String apkFileName(String url) {
        // Host and query are ignored. A url whose path ends in /files/app.apk gives app.apk; a
        // null url, or one with no path segment, gives update.apk.
        String name = url == null ? "" : Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "update.apk" : name;
    }

    /**
     * Opens the package installer for the downloaded apk.
     */
    static void installApp(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = UpdateFileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK lets this start the installer from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Values default to null, false and 0. isPost false means GET, and a themeColor of 0 leaves
     * the dialog button's colour as laid out.
     */
    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean isPost;
        private Map<String, String> params;
        private String targetPath;
        private int themeColor;

        /**
         * 当前Activity; the dialog needs a FragmentActivity.
         */
        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        /**
         * 更新地址
         */
        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            isPost = post;
            return this;
        }

        /**
         * 请求参数, sent as the query of a GET or the form of a POST.
         */
        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * 下载路径: the folder the apk is saved in.
         */
        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        /**
         * Colour of the dialog's update button.
         */
        public Builder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
