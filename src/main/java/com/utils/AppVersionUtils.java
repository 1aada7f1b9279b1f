/*
 * Static checks on whether the device runs at least API 21 or API 26, and a lookup of this app's
 * own versionCode from the PackageManager.
 */
package com.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 系统相关处理类
 */
public class AppVersionUtils {

    /**
     * 判断当前设备系统版本是否＞＝5.0
     * 5.0＝＝API21
     *
     * @return
     */
    public static boolean isUpLOLLIPOP (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * 判断当前设备系统版本是否＞＝8.0
     *
     * @return
     */
    public static boolean isUpOreo (){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    /**
     * 获取版本号(内部识别号)
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails, so a caller gets 0 rather than an exception.
        int versionCode = 0;
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            // A flags value of 0 asks for no extra package details, because versionCode is filled
            // in either way.
            info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


}
