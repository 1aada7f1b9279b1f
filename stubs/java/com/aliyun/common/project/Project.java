// Stand-in for the Aliyun short-video SDK, which can't be had: the record of one recording
// project (its folder and its JSON file), as ProjectUtil creates, writes and reads it. Paths are
// kept as strings so that JSONSupport can write them.
package com.aliyun.common.project;

import java.io.File;

public class Project {

    private static final String PROJECT_FILE_NAME = "project.json";

    private String projectDir;
    private String projectFile;

    public static File getProjectFile(File projectDir) {
        return new File(projectDir, PROJECT_FILE_NAME);
    }

    public void setProjectDir(File dir, File file) {
        projectDir = dir == null ? null : dir.getAbsolutePath();
        projectFile = file == null ? null : file.getAbsolutePath();
    }

    /**
     * A project read back is usable only while its folder exists.
     */
    public boolean validate() {
        return projectDir != null && new File(projectDir).isDirectory();
    }
}
