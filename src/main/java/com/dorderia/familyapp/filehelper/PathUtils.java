/*
 * Resolves and creates directories under the app's external files directory. getRootPath returns
 * the absolute path of the cf_fa folder when external storage is mounted, and null otherwise.
 * createPath appends a PathName constant to that root and passes it to createPathReal.
 * createPathReal makes the directories and, when asked, an empty .nomedia file inside. Failures
 * are printed and yield null rather than being thrown.
 */
package com.dorderia.familyapp.filehelper;

import android.os.Environment;
import android.support.annotation.StringDef;

import com.dorderia.familyapp.MainApplication;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PathUtils {
    public static final String JS_ZIP = "/js_zip";
    public static final String HTML_PATH = "/html";
    public static final String CF_FA_PATH_PREFIX = "cf_fa";

    private static PathUtils instance = null;

    public static PathUtils getInstance() {
        if (instance == null) {
            synchronized (PathUtils.class) {
                if (instance == null) {
                    instance = new PathUtils();
                }
            }
        }
        return instance;
    }

    public String getRootPath() {
        // Only MEDIA_MOUNTED counts as available, so read-only or removed storage gives null.
        if (isSDCardEnable()) {
            File file = MainApplication.getApplication().getExternalFilesDir(CF_FA_PATH_PREFIX);
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * 判断当前手机是否有SD卡
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public File createPath(@PathName String pathName) {
        // Each constant already starts with a slash, so JS_ZIP turns a root of <root> into
        // <root>/js_zip.
        return this.createPathReal(this.getRootPath() + pathName, false);
    }

    public File createPath(@PathName String pathName, boolean noMedia) {
        return this.createPathReal(this.getRootPath() + pathName, noMedia);
    }

    private File createPathReal(@PathName String path, boolean noMedia) {
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            // A .nomedia file makes Android's media scanner skip the folder; failing to create it
            // is logged, and the directory is still returned.
            if (noMedia) {
                try {
                    File media = new File(path, ".nomedia");
                    if (!media.exists()) {
                        media.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Retained only in source, so it just lets lint restrict pathName arguments to JS_ZIP or
     * HTML_PATH.
     */
    @StringDef({JS_ZIP, HTML_PATH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PathName {
    }
}
