/*
 * Decodes JPEG bytes into a Bitmap and turns it upright when the embedded EXIF orientation calls
 * for it. processImage asks getOrientation for an angle, which walks the JPEG markers to the APP1
 * Exif segment and scans its first directory for the orientation entry, with pack reading big- or
 * little-endian integers from the array. A nonzero angle leads to a smaller decode followed by
 * rotateImage, which replaces and recycles the decoded bitmap.
 */
package com.dorderia.familyapp.cores.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ExifUtil {
    private static final String TAG = "Exif";

    /**
     * originalImg must be non-null: getOrientation accepts null, but both decode branches read
     * originalImg.length.
     */
    public static Bitmap processImage(byte[] originalImg) {
        Bitmap bitmap = null;
        int degree = getOrientation(originalImg);

        if(degree != 0){
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only rotated images are reduced: a 4000x3000 JPEG decodes at 1000x750 with 2 bytes
            // per pixel, while the unrotated branch keeps full size and the default config.
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            Bitmap bmp = BitmapFactory.decodeByteArray(originalImg, 0, originalImg.length, opts);
            bitmap = rotateImage(degree, bmp);
        }else{
            bitmap = BitmapFactory.decodeByteArray(originalImg, 0, originalImg.length);
        }

        return bitmap;
    }

    /**
     * createBitmap applies the rotation and shifts the result back into view, so a 90 or 270 turn
     * swaps width and height; the filter flag smooths the resampling. bitmapSrc is recycled, so
     * callers must not use it afterwards.
     */
    private static Bitmap rotateImage(int angle, Bitmap bitmapSrc) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap targetBmp = Bitmap.createBitmap(bitmapSrc, 0, 0, bitmapSrc.getWidth(),
                bitmapSrc.getHeight(), matrix, true);
        bitmapSrc.recycle();
        return targetBmp;
    }

    /**
     * Returns 0, 90, 180 or 270; null, malformed data, a missing Exif segment and unsupported
     * values all give 0.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }

        // offset walks the marker stream; once the Exif segment is found, length holds its
        // remaining bytes, otherwise it ends at 0.
        int offset = 0;
        int length = 0;

        // ISO/IEC 10918-1:1993(E)
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // The first 0xFF has already been consumed, so this one is read as the start of
                // the next marker.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(jpeg, offset, 2, false);
            // The segment length counts its own two bytes, so anything below 2 is impossible, and
            // the segment must end inside the array.
            if (length < 2 || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8
                    && pack(jpeg, offset + 2, 4, false) == 0x45786966
                    && pack(jpeg, offset + 6, 2, false) == 0) {
                // Skips the two length bytes plus the six-byte Exif header, leaving offset on the
                // TIFF header.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            // Reset so that if the loop ends without finding Exif, the length > 8 check below
            // fails.
            length = 0;
        }

        // Calculate the length of exif data.
        if (length > 8) {
            int tag = pack(jpeg, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            // Every later pack call uses this byte order.
            boolean littleEndian = (tag == 0x49492A00);

            // The value read is the first directory's offset from the TIFF start; adding 2 skips
            // its entry-count field. For an offset of 8, count is 10, offset moves 10 ahead, and
            // the entry count is read back at offset - 2. Anything below 10 would land inside the
            // 8-byte header.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // Entries are 12 bytes each: tag (2), type (2), count (4) and value (4), so a short
            // value sits at +8.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    // Values 3, 6 and 8 map to the rotation needed; all other values fall through
                    // to the unsupported log.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                    }
                    Log.i(TAG, "Unsupported orientation");
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * No bounds check here; callers keep offset + length inside the array. For little-endian it
     * starts at the last byte and walks backwards, so bytes 0x12 0x34 give 0x3412.
     */
    private static int pack(byte[] bytes, int offset, int length,
                            boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }
}
