/*
 * Shows the row's data, a string image URL, in img_icon through Picasso, resized to a $.px(120)
 * square and centre-cropped.
 */
package com.dorderia.familyapp.controllers.injects;

import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNImageView;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;

public class PhotoInject extends BaseInject{
    public PhotoInject(SNElement _v) {
        super(_v);
    }

    @SNInjectElement(id = R.id.img_icon)
    SNElement img_icon;

    private SNImageView snImageView;

    @Override
    public void onInjectUI() {
        super.onInjectUI();
        snImageView = img_icon.toView(SNImageView.class);
        snImageView.getLayoutParams();
        String url = getData(String.class);

        // A recycled row's earlier image stays until the new load completes, because no
        // placeholder is set.
        Picasso.with($.getContext()).load(url).resize($.px(120.0F), $.px(120.0F)).centerCrop().into(img_icon.toView(ImageView.class));

    }
}
