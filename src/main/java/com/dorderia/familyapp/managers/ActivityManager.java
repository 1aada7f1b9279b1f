/*
 * Keeps one process-wide stack of live activities, filled by addActivity, emptied by
 * removeActivity, and finished all at once by AppExit. getInstance creates the single instance
 * lazily under a lock.
 */
package com.dorderia.familyapp.managers;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities. BaseActivity adds itself when created and removes itself when
 * destroyed.
 */
public class ActivityManager {

    private static ActivityManager instance;

    private Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every open activity, newest first, which closes the app's screens.
     */
    public void AppExit() {
        // Works on a copy and empties the shared stack first, so the loop never depends on
        // removeActivity calls that finishing activities may make. pop then yields the most
        // recently added activity first.
        Stack<Activity> activities = new Stack<Activity>();
        activities.addAll(activityStack);
        activityStack.clear();
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            // Skipping activities already finishing avoids calling finish on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
