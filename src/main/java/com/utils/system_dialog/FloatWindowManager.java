/*
 * A lazily created singleton that checks the overlay permission and, when it is missing, opens the
 * system settings screen for this package. The outcome is known only when getPermission is asked
 * again after the user returns.
 */
package com.utils.system_dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the floating audio player needs.
 */
public class FloatWindowManager {

    private static FloatWindowManager instance;

    /**
     * synchronized, so two threads asking at the same time still share one instance.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    /**
     * True when the app may show windows over other apps; always true before Android 6.
     */
    public boolean getPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Without the permission, opens the system screen where the user grants it for this app.
     */
    public void applyOrShowFloatWindow(Context context) {
        if (getPermission(context)) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; without
        // it the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
