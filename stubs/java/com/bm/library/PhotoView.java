// Stand-in for the PhotoView library (com.bm.library), which can't be had: an ImageView for
// layouts that zooms once enable() is called. The zooming is the same as the other PhotoView
// stand-in's, uk.co.senab.photoview.PhotoViewAttacher.
package com.bm.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    /**
     * Only the layout constructor exists here, while the library's PhotoView can also be built
     * from a Context alone.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        if (mAttacher == null) {
            mAttacher = new PhotoViewAttacher(this);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
