/*
 * Does all its work in onCreate and finishes at once, without showing a screen. It starts from the
 * photo list passed in and walks the files named in the picker's system property. Each picture is
 * copied into the custom image folder until the list holds MAX_PHOTOS, and the combined list is
 * returned. startRecordForResult is the entry point; it packs the parameter and a copy of the
 * current photos into the intent. CaptureFiles splits the property, filters by extension and
 * performs the copy.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.luck.picture.lib.PictureSelectorActivity;
import com.utils.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The photo capture screen of a new moment. The camera is a device and is not rebuilt here: each
 * picture file named by the picker setting (system property "picture.selector.files", the one the
 * PictureSelector stand-in reads) counts as one photo taken and is copied into the camera folder.
 * The result (RESULT_OK) holds under "output_path" the photos passed in followed by the new ones, at
 * most MAX_PHOTOS; with no picture to take the screen is cancelled.
 */
public class TakePhotosActivity extends Activity {

    public static final int MAX_PHOTOS = 9;
    static final String EXTRA_PARAM = "record_param";
    static final String EXTRA_PHOTOS = "photo_list";

    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param, List<File> photos) {
        Intent intent = new Intent(activity, TakePhotosActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        // Copied into an ArrayList, which is Serializable, so the caller's list type does not
        // matter.
        intent.putExtra(EXTRA_PHOTOS, new ArrayList<File>(photos));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<File> photos = new ArrayList<File>();
        Serializable given = getIntent().getSerializableExtra(EXTRA_PHOTOS);
        // A missing or non-list extra leaves the list empty rather than failing.
        if (given instanceof List) {
            photos.addAll((List<File>) given);
        }
        int taken = 0;
        for (File source : CaptureFiles.list()) {
            // The cap counts the photos passed in: with 7 given and 5 picture files, only 2 are
            // copied and 9 are returned.
            if (photos.size() >= MAX_PHOTOS) {
                break;
            }
            // Non-picture files, videos included, are skipped without counting toward the cap.
            if (!CaptureFiles.isPicture(source)) {
                continue;
            }
            try {
                photos.add(CaptureFiles.copy(source, "IMG_"));
                taken++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // taken counts only new copies, so photos passed in with no new picture still give
        // RESULT_CANCELED and no data.
        if (taken == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("output_path", photos);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * The files of the picker setting, and their copy into the camera folder.
     */
    static class CaptureFiles {

        static List<File> list() {
            List<File> files = new ArrayList<File>();
            // Paths are split on File.pathSeparator. Blank entries and paths that are not existing
            // regular files are dropped, and an unset property yields an empty list.
            for (String path : System.getProperty(PictureSelectorActivity.FILES_PROPERTY, "").split(File.pathSeparator)) {
                File file = new File(path.trim());
                if (path.trim().length() > 0 && file.isFile()) {
                    files.add(file);
                }
            }
            return files;
        }

        static boolean isPicture(File file) {
            // Only the lower-cased name's extension is checked, not the file's content; e.g.
            // "A.JPG" matches and "a.jpg.txt" does not.
            return file.getName().toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|bmp|gif|webp)");
        }

        static boolean isVideo(File file) {
            return file.getName().toLowerCase(Locale.US).matches(".*\\.(mp4|3gp|mov|mkv|webm)");
        }

        /**
         * A new file in the camera folder, named prefix + time, with the source's extension.
         */
        static File copy(File source, String prefix) throws IOException {
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            // System.nanoTime keeps the names of copies made in one run apart. The last dot
            // decides the extension, e.g. "a.b.png" becomes IMG_ plus the time plus ".png"; a name
            // with no dot gets no extension.
            File target = new File(IOHelper.CustomImagePath(), prefix + System.nanoTime() + (dot >= 0 ? name.substring(dot) : ""));
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, even when a
                    // read or write throws.
                    out.close();
                }
            } finally {
                in.close();
            }
            return target;
        }
    }
}
