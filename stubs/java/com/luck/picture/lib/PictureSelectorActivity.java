// Stand-in for the PictureSelector library's picker screen, which can't be had. The gallery and
// the camera are device UI and are not rebuilt. Instead the screen takes the picture files that a
// setting names:
//   system property "picture.selector.files" = paths separated by File.pathSeparator (':').
// A gallery session returns those files (the first only in SINGLE mode); a camera session
// "takes" the first one by copying it into the session's output camera path. Each file comes
// back as a LocalMedia whose compressed path is the file itself (no compression here). With no
// existing file named, the session is cancelled and returns no data.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {

    public static final String FILES_PROPERTY = "picture.selector.files";

    private static final String TAG = "PictureSelector";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean camera = getIntent().getBooleanExtra(PictureSelectionModel.EXTRA_CAMERA, false);
        boolean single = camera || getIntent().getIntExtra(PictureSelectionModel.EXTRA_SELECTION_MODE,
                PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
        String outputDir = getIntent().getStringExtra(PictureSelectionModel.EXTRA_OUTPUT_CAMERA_PATH);

        List<LocalMedia> picked = new ArrayList<>();
        for (String path : System.getProperty(FILES_PROPERTY, "").split(File.pathSeparator)) {
            File file = new File(path.trim());
            if (path.trim().length() == 0 || !file.isFile()) {
                continue;
            }
            try {
                if (camera) {
                    file = takePicture(file, outputDir);
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot write the captured picture", e);
                // A file that cannot be copied is skipped, so in camera mode the next named file
                // is tried instead of the first.
                continue;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(file.getAbsolutePath());
            media.setCompressPath(file.getAbsolutePath());
            picked.add(media);
            if (single) {
                break;
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, PictureSelector.putIntentResult(picked));
        }
        finish();
    }

    /**
     * Copies the source into the output folder (or the app's cache when none is set) under a new
     * time-stamped name, as a camera would write a new photo.
     */
    private File takePicture(File source, String outputDir) throws IOException {
        File dir = TextUtils.isEmpty(outputDir) ? getCacheDir() : new File(outputDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // A source named scan.png gives IMG_<millis>.png; a source with no dot gets .jpg.
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : ".jpg"));
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target;
    }
}
