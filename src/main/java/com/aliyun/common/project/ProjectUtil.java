/*
 * Creates time-stamped project directories under a workspace and converts Project objects to and
 * from JSON through a caller-supplied JSONSupport. newProject names a directory after the current
 * time and binds a new Project to its file there. The file and string read/write methods catch
 * every Throwable, log it and return null or false instead of throwing.
 */
package com.aliyun.common.project;

import android.content.Context;
import android.util.Log;

import com.aliyun.jasonparse.JSONSupport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProjectUtil {

    private static final String TAG = "Project";

    public static File newProjectDir(File workspace, long timestamp) {
        return newProjectDir(workspace, new Date(timestamp));
    }

    public static File newProjectDir(File workspace) {
        return newProjectDir(workspace, new Date());
    }

    public static File newProjectDir(File workspace, Date date) {
        // Locale.US keeps the digits ASCII on any device locale, and the millisecond field plus
        // the zone offset separate projects created within the same second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US);
        String dir_name = sdf.format(date);
        // Every project directory sits under a "project_json" subfolder of the workspace.
        File file = new File(workspace, "project_json" + File.separator + dir_name);
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File newProjectDir(Context context, long timestamp) {
        return newProjectDir(context.getExternalFilesDir(null), new Date(timestamp));
    }

    public static File newWorkspace(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static Project newProject(File workspace) {
        Project project = new Project();
        File project_dir = newProjectDir(workspace);
        project.setProjectDir(project_dir, Project.getProjectFile(project_dir));
        return project;
    }

    public static boolean writeProject(Project project, File project_file, JSONSupport jsonSupport) {
        try {
            jsonSupport.writeValue(project_file, project);
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            return false;
        }

        return true;
    }

    public static Project readProject(File project_file, JSONSupport jsonSupport) {
        Project project = null;
        try {
            project = jsonSupport.readValue(project_file, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
            return null;
        }
        if(project != null) {
            // A project that parses but fails validate() is discarded, so callers get null for
            // both a parse error and invalid content.
            if(!project.validate()) {
                Log.e(TAG, "project validation failure: " + project_file);
                project = null;
            }
        }
        return project;
    }

    public static String writeProject(Project project, JSONSupport jsonSupport) {
        String result = null;
        try {
            result = jsonSupport.writeValue(project);
        } catch (Throwable e) {
            Log.v(TAG, "error marshalling project", e);
            return null;
        }
        return result;
    }

    /**
     * Unlike readProject, this string variant skips validate() and returns null only when parsing
     * fails.
     */
    public static Project read(String data, JSONSupport jsonSupport) {
        Project project = null;
        try {
            project = jsonSupport.readValue(data, Project.class);
        } catch (Throwable e) {
            Log.v(TAG, "error unmarshalling project", e);
        }
        return project;
    }
}
