/*
 * Checks that choosing a photo from the library on the personal info screen replaces the avatar
 * and stores a new picture key for the signed-in user. The test signs on, loads the user's own
 * info, then points the picture selector at a file through a system property. It then drives three
 * steps in order: the camera button, the sheet's library button, and the picker's result. The
 * After method clears that property so later tests start without a preset picture.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.UserModel;
import com.luck.picture.lib.PictureSelectorActivity;
import com.sn.main.SNManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My avatar, changed from the photo library on the personal screen.
 */
public class PersonalInfoActivityTest extends AppTestBase {

    @After
    public void noPicture() {
        System.clearProperty(PictureSelectorActivity.FILES_PROPERTY);
    }

    @Test
    public void avatarFromTheLibraryIsUploaded() throws Exception {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        System.setProperty(PictureSelectorActivity.FILES_PROPERTY, pictureFile().getPath());
        PersonalInfoActivity screen = launch(PersonalInfoActivity.class, null);
        screen.findViewById(R.id.cameraBtn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_photo_library).performClick();
        Intent picker = nextStarted(screen);
        assertEquals(PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ImageView avatar = screen.findViewById(R.id.user_image);
        // Clearing the drawable first means the later wait can only pass once a new image has been
        // set, not because of the one shown at launch.
        avatar.setImageDrawable(null);
        returnResult(screen, picker);

        waitFor("the new avatar shown", () -> avatar.getDrawable() != null);
        // Fetching the user's info again reads it back from the server, so the key checked next is
        // the one the upload left there.
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        String key = MeInfoModel.instance($).getCurrentMeInfo().getPictureFile();
        assertTrue(key, key.startsWith("avatars/u1-"));
    }
}
