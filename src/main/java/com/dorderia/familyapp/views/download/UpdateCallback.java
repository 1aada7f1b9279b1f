/*
 * Hooks around one update check. Only parseJson has to be implemented, and UpdateAppManager sets
 * the order of the calls.
 */
package com.dorderia.familyapp.views.download;

/**
 * 新版本检测回调. UpdateAppManager.checkNewApp calls onBefore, then, once the server has answered,
 * onAfter, and then hasNewApp or noNewApp. All calls come on the main thread.
 */
public abstract class UpdateCallback {

    /**
     * 解析json: turns the server's answer into an UpdateAppBean; setUpdate("Yes") marks a newer
     * version.
     */
    protected abstract UpdateAppBean parseJson(String json);

    /**
     * 有新版本. By default the update dialog shows.
     */
    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // Overriding without calling super stops the dialog from showing. updateApp is the same
        // bean the manager stored.
        updateAppManager.showDialogFragment();
    }

    /**
     * 网络请求前
     */
    public void onBefore() {
    }

    /**
     * 网络请求后
     */
    public void onAfter() {
    }

    /**
     * 没有新版本, or the check failed; error tells which.
     */
    public void noNewApp(String error) {
    }
}
