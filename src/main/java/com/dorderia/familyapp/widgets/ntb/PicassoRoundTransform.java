/*
 * Picasso transformation that paints the loaded image, through a clamped bitmap shader, as a
 * rounded rectangle into a transparent bitmap of the same size.
 */
package com.dorderia.familyapp.widgets.ntb;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Draws a bitmap with rounded corners of 5 dp. The source bitmap is recycled, as Picasso expects.
 */
public class PicassoRoundTransform implements Transformation {

    private static final float RADIUS_DP = 5f;

    @Override
    public Bitmap transform(Bitmap source) {
        // Corner radius in pixels: at a display density of 3, 5 dp becomes 15 px.
        float radius = RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // Recycled only after drawing, because the shader reads the source pixels during
        // drawRoundRect.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The key is constant, so the results of every instance count as the same transformation
        // in Picasso's cache.
        return "round" + RADIUS_DP;
    }
}
