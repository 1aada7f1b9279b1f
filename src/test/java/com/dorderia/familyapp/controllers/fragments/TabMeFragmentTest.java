/*
 * Drives the Me tab of the home screen under Robolectric, through clicks and the intents those
 * clicks start. openMeTab signs in, fetches the profile, selects page 4 of the tab bar and keeps
 * the tab's root view in the tab field, which text() and every test read afterwards. Each test
 * starts with openMeTab and then follows the intent recorded on the home activity. Where the next
 * screen has to be driven, the test launches it by hand from that intent. The flows cover the
 * profile card and the name editor, adding a child by a typed invitation code or a scanned
 * picture, and signing out.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ConfirmAddChildActivity;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.LoginActivity;
import com.dorderia.familyapp.controllers.activitys.ManageChildActivity;
import com.dorderia.familyapp.controllers.activitys.PersonalInfoActivity;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.ScanChild;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.tab.XMTab;
import com.google.zxing.activity.CaptureActivity;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab of the home screen: the profile card, the name editor it opens, adding a child by
 * invitation code or QR code, and signing out.
 */
public class TabMeFragmentTest extends AppTestBase {

    /**
     * Set by openMeTab; the tests read started intents and later dialogs from it.
     */
    private HomeActivity home;
    /**
     * Root view of the last TabMeFragment found; it stays null if none is attached, and every
     * later findViewById would then throw.
     */
    private View tab;

    private void openMeTab() {
        SNManager $ = logOn();
        // The profile request must succeed before the screen is launched, because the card
        // assertions read what the tab shows right after opening.
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        home = launch(HomeActivity.class, null);
        ((XMTab) home.findViewById(R.id.homeTab)).setCurrentPage(4);
        settle(300);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMeFragment) {
                tab = f.getView();
            }
        }
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void profileCardShowsMeAndFollowsANameChange() {
        openMeTab();
        assertEquals("Anna Wang", text(R.id.user_name));
        assertEquals("anna@example.com", text(R.id.user_email));
        // The initials view is expected to hold the first letters of the first and last names
        // shown in user_name.
        assertEquals("AW", text(R.id.wudiNameText));
        // The avatar arrives later than the text fields, so the test waits for a drawable instead
        // of asserting at once.
        waitFor("the avatar", () -> ((ImageView) tab.findViewById(R.id.user_image)).getDrawable() != null);

        tab.findViewById(R.id.personal_layout).performClick();
        // The click only records the start request on the home activity; launching the editor from
        // that intent lets the test type into it.
        Intent next = nextStarted(home);
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
        PersonalInfoActivity personal = launch(PersonalInfoActivity.class, next);
        EditText first = personal.findViewById(R.id.info_firstname);
        assertEquals("Anna", first.getText().toString());
        first.setText("Annie");
        personal.findViewById(R.id.saveBtn).performClick();
        // Saving finishes the editor, and the card must then show the new full name without the
        // tab being reopened.
        waitFor("the name saved", personal::isFinishing);
        waitFor("the card updated", () -> text(R.id.user_name).equals("Annie Wang"));
    }

    @Test
    public void addChildByInvitationCodeAsANewChild() throws Exception {
        openMeTab();
        tab.findViewById(R.id.add).performClick();
        // The add button opens a bottom sheet. In this flow its btn_camera button reveals the
        // typed invitation code panel rather than starting a scanner, as the next assertion
        // checks.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_camera).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.invitation_code_view).getVisibility());
        ((EditText) tab.findViewById(R.id.code)).setText("135790");
        tab.findViewById(R.id.done).performClick();
        waitFor("the confirm screen", () -> shadowOf(home).peekNextStartedActivity() != null);

        Intent next = nextStarted(home);
        assertEquals(ConfirmAddChildActivity.class.getName(), next.getComponent().getClassName());
        // from_tag "0" is what the tab sends on both the typed-code path and the scanned-picture
        // path.
        assertEquals("0", next.getStringExtra("from_tag"));
        assertEquals("Ella", ((ScanChild) next.getSerializableExtra("scan_child")).getFirstName());
        ConfirmAddChildActivity confirm = launch(ConfirmAddChildActivity.class, next);
        // addNewParent confirms adding the child, and the screen closes from its success dialog.
        confirm.findViewById(R.id.addNewParent).performClick();
        waitFor("the success dialog to close the screen", confirm::isFinishing);
        // The tab opens the children list on update_child_list.
        waitFor("manage children", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ManageChildActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // A fresh SNManager reads the child list as the server now holds it, independent of the
        // tab. Two children, with the new one second, shows it was added after the existing child.
        SNManager $ = new SNManager(app());
        List<ChildInfo> children = (List<ChildInfo>) await(l -> ChildInfo.instance($).reqManageChildList(l)).getResult();
        assertEquals(2, children.size());
        assertEquals("Ella", children.get(1).getFirstName());

        // The code has been used.
        ((EditText) tab.findViewById(R.id.code)).setText("135790");
        tab.findViewById(R.id.done).performClick();
        // Entering the used code again fails, and the tab reports this with the code_not toast.
        waitFor("the toast", () -> home.getString(R.string.code_not).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedChildGoesToTheConfirmScreen() throws Exception {
        openMeTab();
        // The property names the QR picture file that CaptureActivity is to decode, so no camera
        // or gallery is needed.
        System.setProperty(CaptureActivity.FILE_PROPERTY, qrPictureFile("https://qr.dorderia.example/child/s2").getPath());
        try {
            tab.findViewById(R.id.add).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_library).performClick();
            // Answers the started capture screen with its own intent as the result, which brings
            // the scan result back to the tab.
            returnResult(home, nextStarted(home));
        } finally {
            // Cleared in finally so that a failing click does not leave the property set for later
            // tests in the same JVM.
            System.clearProperty(CaptureActivity.FILE_PROPERTY);
        }
        waitFor("the confirm screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = nextStarted(home);
        assertEquals(ConfirmAddChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("from_tag"));
        assertEquals("Max", ((ScanChild) next.getSerializableExtra("scan_child")).getFirstName());
    }

    @Test
    public void signOutGoesToLogin() {
        openMeTab();
        tab.findViewById(R.id.signOut).performClick();
        // Sign-out happens only after the confirming alert; its positive button is clicked
        // directly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the login screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Signing out also finishes the home screen, and a fresh SNManager sees no logged-in user,
        // so the session is cleared beyond this activity.
        assertTrue(home.isFinishing());
        assertTrue(!UserModel.instance(new SNManager(app())).isLogin());
    }
}
