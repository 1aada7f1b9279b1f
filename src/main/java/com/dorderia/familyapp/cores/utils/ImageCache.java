/*
 * Process-wide static map from string keys to Bitmaps; entries are never removed.
 */
package com.dorderia.familyapp.cores.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {

    private static HashMap<String, Bitmap> _images = new HashMap<String, Bitmap>();

    public static Bitmap get(String key) {
        if (_images.containsKey(key))
            return _images.get(key);
        else
            return null;
    }

    /**
     * The first bitmap stored for a key wins; later calls with the same key are ignored.
     */
    public static void set(String key, Bitmap bitmap) {
        if (!_images.containsKey(key)) {
            _images.put(key, bitmap);
        }
    }
}
