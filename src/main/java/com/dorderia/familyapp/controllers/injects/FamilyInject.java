/*
 * Binds one family-member row: initials, avatar, emoji-converted name and an archive switch that
 * is checked when the member is not disabled. Tapping the switch logs an analytics event and sends
 * the new status for the member. A failed request inverts the switch back and toasts the message.
 * The avatar comes from a cached local file or, when that is missing, from a user-avatar request
 * handed to IOHelper.
 */
package com.dorderia.familyapp.controllers.injects;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.FamilyInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.IOHelper;

import java.io.File;

public class FamilyInject extends BaseInject {

    /**
     * Kept as a field so the async result can invert it after a failed update.
     */
    private Switch archiveSwitch;


    @SNInjectElement(id = R.id.family_name)
    SNElement family_name;

    @SNInjectElement(id = R.id.headIcon)
    SNElement headIcon;

    @SNInjectElement(id = R.id.headName)
    SNElement headName;

    @SNInjectElement(id = R.id.switch_archive)
    SNElement switch_archive;


    public FamilyInject(SNElement _v) {
        super(_v);
    }

    @Override
    public void onInjectUI() {
        super.onInjectUI();

        archiveSwitch = switch_archive.toView(Switch.class);

        final FamilyInfo familyInfo = getData(FamilyInfo.class);

        archiveSwitch.setChecked(!familyInfo.getDisable());
        // Initials take the first letter of each non-empty name, then are upper-cased. For example
        // "ann" and "lee" give "AL", and a missing last name gives just "A".
        String simpleName = "";
        if ($.util.strIsNotNullOrEmpty(familyInfo.getFirstName())) {
            simpleName = familyInfo.getFirstName().substring(0, 1);
        }
        if ($.util.strIsNotNullOrEmpty(familyInfo.getLastName())) {
            simpleName += familyInfo.getLastName().substring(0, 1);
        }
        simpleName = simpleName.toUpperCase();
        headName.text(simpleName);


        // The icon is shown whenever an image key exists, but it is loaded only when the user id
        // is non-empty as well.
        if (familyInfo.getUserImage() != null) {
            headIcon.visible(View.VISIBLE);
            if ($.util.strIsNotNullOrEmpty(familyInfo.getUserId())) {
                showUserImage(familyInfo, headIcon);
            }
        } else {
            headIcon.visible(View.GONE);
        }

        family_name.text(CommonUtil.unicodeEmojiToString(familyInfo.getName()));

        switch_archive.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                TCAgent.onEvent($.getContext(), "Inactive Parent", "Inactive Parent");
                changeArchiveSwitch(familyInfo);
            }
        });
    }

    /**
     * Sends "1" when the switch is checked and "0" otherwise, together with the request id and
     * user id. The loading indicator closes on every result. Only a failure inverts the switch and
     * shows the message.
     */
    public void changeArchiveSwitch(FamilyInfo _f) {
        String status = archiveSwitch.isChecked() ? "1" : "0";

        $.openLoading();
        UserModel.instance($).reqUpdateArchiveStatus(_f.getRequestId(), _f.getUserId(), status, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (!result.isSuccess()) {

                    archiveSwitch.setChecked(!archiveSwitch.isChecked());
                    $.toast(result.getMessage(), 2);
                }
            }
        });
    }

    /**
     * Avatar edge size, converted by $.px for Picasso and passed as is to IOHelper.
     */
    private int _avatarPx = 50;

    /**
     * A file named from the image key is loaded directly. Otherwise the user's avatar is requested
     * by user id, and on success the message is used as the URL for IOHelper.
     */
    public void showUserImage(FamilyInfo family, final SNElement imageView) {
        final String key = family.getUserImage();
        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));
        if (!f.exists()) {
            Moment.instance($).reqUserAvatar(family.getUserId(), new AsyncManagerListener() {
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
