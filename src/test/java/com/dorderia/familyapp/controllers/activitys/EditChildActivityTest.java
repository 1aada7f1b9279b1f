/*
 * Robolectric tests that edit one of the signed-in user's children on EditChildActivity: rename
 * it, upload a photo for it, and delete it. Each test logs on, loads the user's info, selects the
 * cached "en" setting and then launches the screen with the child that ChildInfoActivityTest.child
 * fetches for the session. The edit helper bundles these steps. The rename test repeats them
 * inline because it reaches the edit screen through the profile's edit button. Results are checked
 * by fetching the child again through the same session in $. The default locale and the picture
 * property are process-wide, so the @After method restores both.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.UserModel;
import com.luck.picture.lib.PictureSelectorActivity;
import com.sn.main.SNManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static com.dorderia.familyapp.controllers.activitys.ChildInfoActivityTest.child;
import static com.dorderia.familyapp.controllers.activitys.ChildInfoActivityTest.with;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing my child: name, photo, and deleting the child.
 */
public class EditChildActivityTest extends AppTestBase {

    /**
     * Session of the user signed in by the test. It is reassigned by edit() and read again by
     * child($, id) after the screen has saved or deleted.
     */
    private SNManager $;

    /**
     * Each call signs in again, so $ always holds the newest session, even in a test that signed
     * in before with its own SNManager.
     */
    private EditChildActivity edit(String id) {
        $ = logOn();
        // The user's info is loaded before the child is fetched and the screen launched. If the
        // request fails, the test stops here.
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        return launch(EditChildActivity.class, with("child_edit", child($, id)));
    }

    /**
     * Read when the test instance is built, before any test changes the default, so that noPicture
     * can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void noPicture() {
        // Cleared after every test, so a picture file set by one test is not seen by a later one.
        System.clearProperty(PictureSelectorActivity.FILES_PROPERTY);
        Locale.setDefault(locale);
    }

    /** On a phone set to Arabic (Egypt), whose digits are not ASCII ones. */
    @Test
    public void renamedChildShowsOnItsProfile() {
        // The default locale stays Arabic for the whole test. The birth date assertion below
        // therefore shows the screen writes the date in English with ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        ChildInfoActivity profile = launch(ChildInfoActivity.class, with("child_info", child($, "pa1")));
        profile.findViewById(R.id.editBtn).performClick();
        // The intent the profile started is used unchanged, so the edit screen gets exactly the
        // child the profile passed on.
        Intent next = nextStarted(profile);
        EditChildActivity edit = launch(EditChildActivity.class, next);
        assertEquals("April 02, 2021", ((TextView) edit.findViewById(R.id.info_birth)).getText().toString());
        EditText first = edit.findViewById(R.id.info_firstname);
        assertEquals("Lily", first.getText().toString());
        first.setText("Lilian");
        edit.findViewById(R.id.saveBtn).performClick();
        // The save runs asynchronously; waitFor polls until the edit screen finishes.
        waitFor("the child saved", edit::isFinishing);
        // The profile is still open behind the edit screen and must refresh itself to the new
        // first name with the same last name.
        waitFor("the profile updated", () -> ((TextView) profile.findViewById(R.id.user_name)).getText().toString().equals("Lilian Wang"));

        // Gender and birth date are read back unchanged, which shows the save kept the rest of the
        // record as well as the new name.
        ChildInfo saved = child($, "pa1");
        assertEquals("Lilian", saved.getFirstName());
        assertEquals("F", saved.getGender());
        assertEquals("2021-04-02", saved.getDateofBirth());
    }

    @Test
    public void photoFromTheLibraryIsUploaded() throws Exception {
        EditChildActivity edit = edit("pa1");
        // Set before the picker is started, so the selection it returns is this picture file.
        System.setProperty(PictureSelectorActivity.FILES_PROPERTY, pictureFile().getPath());
        edit.findViewById(R.id.cameraBtn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_photo_library).performClick();
        // Feeds the picker's result back into the edit screen, which then uploads the file.
        returnResult(edit, nextStarted(edit));
        // Only the prefix of the stored image path is checked.
        waitFor("the photo saved", () -> child($, "pa1").getHeaderImage().startsWith("avatars/pa1-"));
    }

    @Test
    public void deletedChildLeavesMyListAndTheListOpens() {
        // Anna first adds Ella, then deletes her.
        SNManager anna = logOn();
        // A new child is added first, so the one deleted is not the user's existing child pa1.
        assertTrue(await(l -> ParentModel.instance(anna).addChildToParent("s3", "", l)).isSuccess());
        ChildInfo ella = child(anna, "s3");
        EditChildActivity edit = edit(ella.getRequestId());
        edit.findViewById(R.id.remove_btn).performClick();
        // The delete only happens after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete is asynchronous; the list is started only after it completes.
        waitFor("the children list", () -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent next = nextStarted(edit);
        assertEquals(ManageChildActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        // child() returns null once the request id no longer belongs to the user.
        assertNull(child($, ella.getRequestId()));
    }
}
