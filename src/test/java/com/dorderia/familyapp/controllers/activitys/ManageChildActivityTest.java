/*
 * Tests ManageChildActivity, the children list: showing the user's child and opening its profile,
 * adding a child through a QR picture or an invitation code, and merging the scanned child into
 * one of the user's children on ConfirmAddChildActivity. scan drives the add button, the sheet's
 * library button and the scanner's result. The QR picture path is set through a system property
 * that the @After method clears. The invitation test builds the list with an ActivityController so
 * it can pause and resume it and see the list reload after the add.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Child;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.ScanChild;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.tab.XMTab;
import com.google.zxing.activity.CaptureActivity;
import com.sn.main.SNManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The children list of the Me tab and adding a child by scanning its QR code, merged into one of
 * my children.
 */
public class ManageChildActivityTest extends AppTestBase {

    /**
     * The list screen under test, kept so that scan can drive it.
     */
    private ManageChildActivity screen;
    private SNManager $;

    /** The screen, for the user signed in. */
    private void open() {
        // Launched only after the user's cached setting is in place.
        useCache("en", false);
        screen = launch(ManageChildActivity.class, null);
    }

    /**
     * Waits until the adapter holds at least one row, so callers can read rows at once.
     */
    private static ListView list(android.app.Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Scans a picture of the QR code holding the text, starting from the "by QR" button. */
    private void scan(String text) throws Exception {
        // Set before the scanner starts, so it decodes this picture of the code.
        System.setProperty(CaptureActivity.FILE_PROPERTY, qrPictureFile(text).getPath());
        screen.findViewById(R.id.addChild).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_photo_library).performClick();
        Intent scanner = nextStarted(screen);
        // The scanner is started with the "add" scan_tag.
        assertEquals("add", scanner.getStringExtra("scan_tag"));
        // Sends the scanner's result back to the list screen.
        returnResult(screen, scanner);
    }

    @After
    public void noQrPicture() {
        System.clearProperty(CaptureActivity.FILE_PROPERTY);
    }

    @Test
    public void listShowsMyChildAndOpensItsProfile() {
        $ = logOn();
        open();
        ListView list = list(screen, R.id.itemChild);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Lily Wang", ((TextView) row.findViewById(R.id.childName)).getText().toString());
        // The my_child marker shows the row is the signed-in user's own child.
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_child).getVisibility());

        list.performItemClick(row, 0, 0);
        Intent next = nextStarted(screen);
        assertEquals(ChildInfoActivity.class.getName(), next.getComponent().getClassName());
        // The profile receives the ChildInfo of pa1 in the "child_info" extra.
        assertEquals("pa1", ((ChildInfo) next.getSerializableExtra("child_info")).getRequestId());
    }

    @Test
    public void scannedChildIsMergedIntoMyChild() throws Exception {
        $ = logOn();
        open();
        scan("https://example.com/child/s2");
        // This toast is checked without waiting, so a code of another form is refused
        // synchronously.
        assertEquals(screen.getString(R.string.unavailable_qrcode), ShadowToast.getTextOfLatestToast());
        scan("https://qr.dorderia.example/child/old");
        // The expired answer comes from the server, so the toast is polled.
        waitFor("the expired toast", () -> screen.getString(R.string.msg_expired_qrcode).equals(ShadowToast.getTextOfLatestToast()));

        scan("https://qr.dorderia.example/child/s2");
        waitFor("the confirm screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = nextStarted(screen);
        assertEquals(ConfirmAddChildActivity.class.getName(), next.getComponent().getClassName());
        // A scan opens the confirm screen with from_tag "1".
        assertEquals("1", next.getStringExtra("from_tag"));
        assertEquals("Max", ((ScanChild) next.getSerializableExtra("scan_child")).getFirstName());

        ConfirmAddChildActivity confirm = launch(ConfirmAddChildActivity.class, next);
        ListView mine = list(confirm, R.id.itemParent);
        // Clicking the first of the user's children merges the scanned child into it.
        mine.performItemClick(row(mine, 0), 0, 0);
        waitFor("the success dialog to close the screen", confirm::isFinishing);
        // Lily now has Max's class as well as her own.
        Child lily = (Child) await(l -> UserModel.instance($).reqUserInfo("pa1", l)).getResult();
        // Lily's class count rises to 2 after the merge.
        assertEquals(2, (int) lily.getClasses());
    }

    @Test
    public void codePanelCancelsWithNothingFocused() {
        $ = logOn();
        open();
        screen.findViewById(R.id.addChild).performClick();
        // The sheet's btn_camera button opens the invitation-code panel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invitation_code_view).getVisibility());
        screen.findViewById(R.id.cancel).performClick();
        // Cancel hides both the code panel and its shade view.
        assertEquals(View.GONE, screen.findViewById(R.id.invitation_code_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.invitation_view).getVisibility());
    }

    /**
     * A phone logon name is sent as its country code and number; the panel and its shade close.
     * The added child shows in this list on return, and the Me tab behind it opens no second list.
     */
    @Test
    public void phoneAccountAddsByInvitationCode() {
        $ = new SNManager(app());
        // Logs on with type "1" and an account written as country code, hyphen and number.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        // Home is opened on the Me tab (page 4), which stays behind the list during the whole
        // test.
        HomeActivity home = launch(HomeActivity.class, null);
        ((XMTab) home.findViewById(R.id.homeTab)).setCurrentPage(4);
        waitFor("the Me tab", () -> home.findViewById(R.id.signOut) != null);
        // The controller is kept, so the list can be paused and resumed after the add.
        ActivityController<ManageChildActivity> children = Robolectric.buildActivity(ManageChildActivity.class).setup();
        screen = children.get();
        screen.findViewById(R.id.addChild).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        ((EditText) screen.findViewById(R.id.code)).setText("975310");
        // Done sends the code; the confirm screen is started asynchronously.
        screen.findViewById(R.id.done).performClick();
        waitFor("the confirm screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = nextStarted(screen);
        assertEquals(ConfirmAddChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Max", ((ScanChild) next.getSerializableExtra("scan_child")).getFirstName());
        assertEquals(View.GONE, screen.findViewById(R.id.invitation_code_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.invitation_view).getVisibility());

        ConfirmAddChildActivity confirm = launch(ConfirmAddChildActivity.class, next);
        confirm.findViewById(R.id.addNewParent).performClick();
        waitFor("the success dialog to close the screen", confirm::isFinishing);
        // One second of main-looper time lets delayed tasks run. Home must still have started
        // nothing after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(nextStarted(home));
        // Pause and resume make the list load again, now with Max as the third row.
        children.pause().resume();
        ListView list = screen.findViewById(R.id.itemChild);
        waitFor("Max in the list", () -> list.getAdapter().getCount() == 3
                && "Max Stone".equals(((TextView) row(list, 2).findViewById(R.id.childName)).getText().toString()));
    }
}
