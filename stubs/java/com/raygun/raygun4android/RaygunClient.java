// Stand-in for the Raygun crash-reporting SDK, which can't be had. Crash reporting is a remote
// service and is not rebuilt: nothing is sent anywhere.
package com.raygun.raygun4android;

import android.app.Activity;
import android.app.Application;

import com.raygun.raygun4android.messages.shared.RaygunUserInfo;

import java.util.Map;

public class RaygunClient {

    public static void init(Application application) {
    }

    public static void enableCrashReporting() {
    }

    public static void enableRUM(Activity activity) {
    }

    public static void setUser(RaygunUserInfo userInfo) {
    }

    public static void setCustomData(Map<String, Object> customData) {
    }
}
