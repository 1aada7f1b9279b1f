// Stand-in for the PictureSelector library, which can't be had: the options of one picker
// session. Crop and compression are UI work of the real picker and have no effect here;
// forResult starts PictureSelectorActivity with the other options.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {

    static final String EXTRA_CAMERA = "picture_camera";
    static final String EXTRA_MIME_TYPE = "picture_mime_type";
    static final String EXTRA_SELECTION_MODE = "picture_selection_mode";
    static final String EXTRA_OUTPUT_CAMERA_PATH = "picture_output_camera_path";

    private final Activity mActivity;
    private final Intent mIntent;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        mActivity = activity;
        mIntent = new Intent(activity, PictureSelectorActivity.class)
                .putExtra(EXTRA_CAMERA, camera)
                .putExtra(EXTRA_MIME_TYPE, mimeType)
                .putExtra(EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE);
    }

    public PictureSelectionModel selectionMode(int mode) {
        mIntent.putExtra(EXTRA_SELECTION_MODE, mode);
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        mIntent.putExtra(EXTRA_OUTPUT_CAMERA_PATH, path);
        return this;
    }

    /**
     * The camera-tile flag is ignored here too, as no gallery grid is shown.
     */
    public PictureSelectionModel isCamera(boolean showCameraTile) {
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        return this;
    }

    public PictureSelectionModel cropCompressQuality(int quality) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(mIntent, requestCode);
    }
}
