/*
 * Hands back a video for a new moment without any recording. onCreate scans
 * TakePhotosActivity.CaptureFiles.list() for the first entry that CaptureFiles.isVideo accepts and
 * copies it with the "VID_" prefix. It then finishes at once, before any layout is set. Callers
 * use startRecordForResult and read the result code, plus the copy's absolute path under
 * "output_path".
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;
import java.io.IOException;

/**
 * The video capture screen of a new moment. The camera is a device and is not rebuilt here: the
 * first video file named by the picker setting (system property "picture.selector.files", the one
 * the PictureSelector stand-in reads) counts as the recording and is copied into the camera folder.
 * The result (RESULT_OK) holds its path under "output_path"; with no video to record the screen is
 * cancelled.
 */
public class VideoRecorderActivity extends Activity {

    static final String EXTRA_PARAM = "record_param";

    /**
     * The param travels as an intent extra under EXTRA_PARAM, so AliyunSnapVideoParam must be
     * storable in an Intent; requestCode comes back unchanged in the caller's onActivityResult.
     */
    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File video = null;
        // The list is walked in the order CaptureFiles.list() gives it, so with several videos the
        // first one found wins.
        for (File source : TakePhotosActivity.CaptureFiles.list()) {
            if (TakePhotosActivity.CaptureFiles.isVideo(source)) {
                try {
                    video = TakePhotosActivity.CaptureFiles.copy(source, "VID_");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The loop stops at the first video even when its copy threw. A failed copy leaves
                // video null, so the screen cancels rather than trying a later video.
                break;
            }
        }
        // An empty list, a list with no video and a failed copy all end here with RESULT_CANCELED
        // and no data intent.
        if (video == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("output_path", video.getAbsolutePath());
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
