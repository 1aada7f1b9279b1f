/*
 * Reports whether shared external storage is mounted, and gives the voice recording folder. That
 * folder is in app-specific external storage when available and in internal storage otherwise.
 */
package com.utils;

import android.content.Context;
import android.os.Environment;

import com.dorderia.familyapp.MainApplication;

import java.io.File;

/**
 * Storage state and the folder for voice recordings.
 */
public class EnvironmentShare {

    public static boolean haveSdCard() {
        // Only the read-write mounted state counts; read-only media gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The "audio" folder in the app's external files, created when missing; the internal files
     * folder is used when external storage is not available.
     */
    public static File getAudioRecordDir() {
        Context context = MainApplication.getApplication();
        File dir = context.getExternalFilesDir("audio");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "audio");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
