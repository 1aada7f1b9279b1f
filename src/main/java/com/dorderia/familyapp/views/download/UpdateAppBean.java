/*
 * Holds the result of one update check. The server fields are filled through chainable setters.
 * The HttpManager and target folder are attached only once the result says there is a newer
 * version. The class is Serializable because UpdateDialogFragment carries it in its arguments
 * Bundle.
 */
package com.dorderia.familyapp.views.download;

import java.io.Serializable;

/**
 * 新版本信息: filled by UpdateCallback.parseJson. UpdateAppManager adds the HttpManager and the
 * download folder, so the update dialog can download the apk from this bean alone.
 */
public class UpdateAppBean implements Serializable {

    /**
     * "Yes" when there is a newer version, anything else when not.
     */
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    /**
     * Stays false unless parseJson sets it. When true, the dialog also hides its cancel button.
     */
    private boolean constraint;

    /**
     * Not chainable like the server fields. UpdateAppManager.processData sets it before the bean
     * reaches the dialog, which downloads through it.
     */
    private HttpManager httpManager;
    /**
     * Only the folder; the file name comes from apkFileName(apkFileUrl).
     */
    private String targetPath;

    public boolean isUpdate() {
        // Compares with the constant first, so both null and a lower-case "yes" give false.
        return "Yes".equals(update);
    }

    public String getUpdate() {
        return update;
    }

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    /**
     * A forced update: the dialog can't be dismissed.
     */
    public boolean isConstraint() {
        return constraint;
    }

    public UpdateAppBean setConstraint(boolean constraint) {
        this.constraint = constraint;
        return this;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
