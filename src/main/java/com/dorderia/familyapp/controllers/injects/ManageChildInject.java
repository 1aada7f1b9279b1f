/*
 * Binds one child row: a "my child" marker, the name ordered by the cache's language, a divider
 * style that depends on whether this is the list's last row, and a circular avatar. The avatar is
 * loaded from a cached local file, or requested by the child's id when no file exists.
 */
package com.dorderia.familyapp.controllers.injects;

import android.view.View;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.IOHelper;

import java.io.File;

public class ManageChildInject extends BaseInject {


    @SNInjectElement(id = R.id.my_child)
    SNElement my_child;

    @SNInjectElement(id = R.id.child_image)
    SNElement child_image;

    @SNInjectElement(id = R.id.childName)
    SNElement childName;

    @SNInjectElement(id = R.id.split_line)
    SNElement split_line;

    @SNInjectElement(id = R.id.full_split_line)
    SNElement full_split_line;

    public ManageChildInject(SNElement _v) {
        super(_v);
    }

    @Override
    public void onInjectUI() {
        super.onInjectUI();

        final ChildInfo childInfo = getData(ChildInfo.class);


        if (childInfo.getIsMyChild()) {
            my_child.visible(View.VISIBLE);
        } else {
            my_child.visible(View.GONE);
        }
        Cache cache = Cache.instance($).getCurrentCache();

        // Default order is first name, a space, then last name. Chinese puts the last name first
        // with no space, so "Mei" and "Li" give "LiMei".
        String name = childInfo.getFirstName() + " " + childInfo.getLastName();
        if (cache.isChinese()) {
            name = childInfo.getLastName() + childInfo.getFirstName();
        }

        // Only the last row gets the full-width line. With three rows, position 2 matches 3 == 2 +
        // 1, while positions 0 and 1 keep the short line.
        if (getAdapter().getCount() == getPos() + 1) {
            split_line.visible(View.GONE);
            full_split_line.visible(View.VISIBLE);
        } else {
            split_line.visible(View.VISIBLE);
            full_split_line.visible(View.GONE);
        }

        childName.text(name);

        showChildImage(childInfo, child_image);
    }

    /**
     * Edge size passed through $.px for Picasso and directly to IOHelper.
     */
    private int _avatarPx = 50;

    /**
     * The cache file is named from the header image key. On a miss the avatar is requested by the
     * child's id, and a successful message is used as the URL for IOHelper. A failure leaves the
     * view unchanged.
     */
    public void showChildImage(final ChildInfo childInfo, final SNElement imageView) {
        final String key = childInfo.getHeaderImage();
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        if (!f.exists()) {
            Moment.instance($).reqChildAvatar(childInfo.getPaChildId(), new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {
                    if (result.isSuccess()) {
                        String url = result.getMessage();
                        IOHelper helper = new IOHelper(url, imageView, key, false, _avatarPx);
                        helper.SetImageWithAutoRotatation();
                    }
                }
            });
        } else {
            Picasso.with($.getContext()).load(f).resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
        }
    }
}
