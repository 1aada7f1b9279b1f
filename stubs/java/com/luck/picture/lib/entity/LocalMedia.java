// Stand-in for the PictureSelector library, which can't be had: one picked or captured file.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private String path;
    private String compressPath;
    /** Milliseconds; 0 for still images. */
    private long duration;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * Always 0 here, as nothing sets it, unlike the library's setDuration.
     */
    public long getDuration() {
        return duration;
    }
}
