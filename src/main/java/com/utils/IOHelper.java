/*
 * Fetches one image by URL, turns it upright through ExifUtil, and writes it both to the disk
 * cache under an MD5 name and to ImageCache. It then shows a cropped square or circular thumbnail
 * in the target element. SetImageWithAutoRotatation drives this: a memory hit is shown at once;
 * otherwise load and download run on a new thread and show is posted back to the main thread. The
 * static helpers give the cache, camera and saved-image folders, and GenerateFileName maps keys to
 * cache file names.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.cores.utils.ExifUtil;
import com.dorderia.familyapp.cores.utils.ImageCache;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.main.SNElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Loads a remote image into an element and keeps it in the local image cache: the file
 * GenerateFileName(key) in GenerateImagePath(), plus ImageCache in memory. The screens look for
 * that file first and only create an IOHelper when it is missing.
 */
public class IOHelper {

    /**
     * One main-thread handler shared by all instances, so show always runs where views may be
     * touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    String url;
    SNElement img;
    String key;
    boolean square;
    int size;

    /**
     * @param square true shows the image as a square (moment pictures), false as a circle
     *               (avatars)
     * @param size   the edge length in dp
     */
    public IOHelper(String url, SNElement img, String key, boolean square, int size) {
        this.url = url;
        this.img = img;
        this.key = key;
        this.square = square;
        this.size = size;
    }

    /**
     * Downloads the image on a worker thread, turns it upright from its EXIF orientation, stores
     * it in the cache and then shows it, center-cropped to size, on the main thread. An image
     * already in the memory cache is shown at once. A failed download leaves the element as it
     * was, and so does one for a view whose tag names another key by then (a reused list row).
     */
    public void SetImageWithAutoRotatation() {
        Bitmap cached = ImageCache.get(key);
        if (cached != null) {
            show(cached);
            return;
        }
        // Each call that misses the memory cache starts its own thread; two downloads of the same
        // key are not merged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap load() {
        try {
            byte[] data = download(url);
            // Turns the downloaded bytes into an upright bitmap; null ends the load before
            // anything is written.
            Bitmap bitmap = ExifUtil.processImage(data);
            if (bitmap == null) {
                return null;
            }
            File file = new File(GenerateImagePath(), GenerateFileName(key));
            OutputStream out = new FileOutputStream(file);
            try {
                // Bitmaps with alpha go to PNG to keep transparency, others to JPEG at quality 90;
                // PNG ignores the quality value.
                bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            // The memory cache is filled only after the file is written, so a failed write leaves
            // both caches without this key.
            ImageCache.set(key, bitmap);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] download(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        // Thirty-second limits on connecting and on each read keep the worker thread from waiting
        // forever on a stalled server.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(true);
        try {
            // Only 2xx codes pass: 404 / 100 is 4, so it throws, and load turns that into null.
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + address);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private void show(Bitmap bitmap) {
        View view = img.toView();
        // A String tag that differs from this key means the view now shows another image, so this
        // late result is dropped. Views with no tag or a non-String tag are always drawn.
        if (view.getTag() instanceof String && !view.getTag().equals(key)) {
            return;
        }
        // dp to pixels, rounded: size 48 at density 2 gives a 96-pixel square.
        int px = (int) (size * view.getResources().getDisplayMetrics().density + 0.5f);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, px, px);
        if (thumb == bitmap) {
            // The cached bitmap itself must not be handed to a transform that recycles it.
            thumb = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        if (!square) {
            thumb = new CircleTransform().transform(thumb);
        }
        img.image(thumb);
    }

    /* -----------------------------
     * Paths
     * ----------------------------- */

    /**
     * The folder of the image cache, created when missing.
     */
    public static String GenerateImagePath() {
        Context context = MainApplication.getApplication();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Cached images go in an "images" subfolder of the external cache, or of the internal
        // cache when external storage is unavailable; the system may clear either.
        return mkdirs(new File(dir, "images"));
    }

    /**
     * The cache file name for a key: the MD5 of the key in hex, so any URL or key text gives a
     * plain file name. A null key is hashed as "null".
     */
    public static String GenerateFileName(String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(String.valueOf(key).getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0-255 and written as two lowercase hex digits, giving a
                // 32-char name for the 16-byte digest.
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (Exception e) {
            // When MD5 or UTF-8 is unavailable, the key's String hash is used instead: "a" gives
            // "97". Different keys can then share a file.
            return String.valueOf(String.valueOf(key).hashCode());
        }
    }

    /**
     * The folder where images are saved for the user, the same one as downloads use.
     */
    public static String GenerateExtralImagePath() {
        return DownloadHelper.GenerateExtralImagePath();
    }

    /**
     * The folder for photos taken with the camera, created when missing.
     */
    public static String CustomImagePath() {
        Context context = MainApplication.getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return mkdirs(dir);
    }

    private static String mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
