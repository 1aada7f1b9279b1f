/*
 * A lazily created singleton that builds app directories through the PathUtils singleton.
 * createCFDir makes the root directory itself, while getJsZipPath and getHtmlPath create and
 * return the js_zip and html subdirectories below it. Each of them returns null when building the
 * File throws.
 */
package com.dorderia.familyapp.filehelper;

import java.io.File;

public class CFFileHelper {

    private static CFFileHelper fileHelper;
    private static PathUtils pathUtils;

    private CFFileHelper() {
        // Fills the static pathUtils field, which createCFDir reads directly, so that field is set
        // as soon as any instance exists.
        getPathUtils();
    }

    public static CFFileHelper getInstance() {
        if (fileHelper == null) {
            synchronized (CFFileHelper.class) {
                if (fileHelper == null) {
                    fileHelper = new CFFileHelper();
                }
            }
        }
        return fileHelper;
    }

    private PathUtils getPathUtils() {
        if (pathUtils == null) {
            synchronized (CFFileHelper.class) {
                if (pathUtils == null) {
                    pathUtils = PathUtils.getInstance();
                }
            }
        }
        return pathUtils;
    }

    public File createCFDir() {

        File file = null;
        String path = pathUtils.getRootPath();
        try {
            file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    public File getJsZipPath() {
        return this.getPathUtils().createPath(PathUtils.JS_ZIP);
    }

    public File getHtmlPath() {
        return this.getPathUtils().createPath(PathUtils.HTML_PATH);
    }

}
