// Stand-in for the Umeng share SDK, which can't be had: a share thumbnail, from a drawable
// resource or an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, String url) {
    }
}
