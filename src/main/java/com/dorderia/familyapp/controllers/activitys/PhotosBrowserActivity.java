/*
 * Full-screen viewer that loads the image at the "url" intent extra into a zoomable PhotoView with
 * Glide; the close button finishes the activity.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.dorderia.familyapp.R;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

public class PhotosBrowserActivity extends BaseActivity {
    @SNInjectElement(id = R.id.image)
    SNElement image;

    @SNInjectElement(id = R.id.btn_close)
    SNElement closeButton;


    @Override
    public int onLayout() {
        return R.layout.image_browser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                finish();
            }
        });

        PhotoView photo = image.toView(PhotoView.class);
        // enable() turns on PhotoView's gesture zooming before the image arrives.
        photo.enable();

        // Glide loads the image asynchronously into the same PhotoView, using the caller's "url"
        // extra.
        Glide.with($.getContext()).load(getIntent().getStringExtra("url")).into(image.toView(PhotoView.class));
    }
}
