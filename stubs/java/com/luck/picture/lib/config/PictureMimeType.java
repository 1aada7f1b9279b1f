// Stand-in for the PictureSelector library, which can't be had: the kinds of media a picker
// session offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }
}
