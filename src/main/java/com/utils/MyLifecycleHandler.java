/*
 * Tracks foreground state with two counters that only grow: each resume and each pause adds one,
 * and the app counts as in front while resumes outnumber pauses.
 */
package com.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts activity resumes and pauses to tell whether the app is in front. MainApplication
 * registers it.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so isApplicationInForeground works without a reference to the registered instance.
     */
    private static int resumed;
    private static int paused;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * True while one of the app's activities is resumed.
     */
    public static boolean isApplicationInForeground() {
        // Three resumes and two pauses give true; when one activity pauses before the next
        // resumes, the counts tie briefly.
        return resumed > paused;
    }
}
