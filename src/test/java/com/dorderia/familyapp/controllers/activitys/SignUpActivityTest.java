/*
 * Drives the registration screens end to end against the server: the email-and-code screen, the
 * verify screen, the QR scan result with its parent list, and the two ways to finish from there.
 * Shared helpers type into fields, submit an email with a code and launch the verify screen from
 * the intent that follows. Others check that the next screen is Home with the task cleared, and
 * list the first names of the signed-in user's children from the server. Each test starts from the
 * English cache and launches each screen itself from the intent the previous one started. It ends
 * by checking who is signed in and which children they manage.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.UserModel;
import com.google.zxing.activity.CaptureActivity;
import com.sn.main.SNManager;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dorderia.familyapp.controllers.activitys.LoginActivityTest.signIn;
import static com.dorderia.familyapp.controllers.activitys.LoginActivityTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration: sign up by invitation code, by an existing account's code (which leads
 * to the developer login), and by a child's QR code, joining a listed parent or adding a new one.
 */
public class SignUpActivityTest extends AppTestBase {

    /**
     * Replaces the whole text of the view with this id; a view that is not an EditText fails with
     * ClassCastException.
     */
    static void text(BaseActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills email and code, taps Next, takes the intent the sign-up screen starts through
     * LoginActivityTest.waitForNext, and launches VerifySignUpActivity from it.
     */
    static VerifySignUpActivity enterCode(SignUpActivity signUp, String email, String code) {
        text(signUp, R.id.et_sign_up_email, email);
        text(signUp, R.id.email_code, code);
        signUp.findViewById(R.id.tv_sign_up_next).performClick();
        return launch(VerifySignUpActivity.class, waitForNext(signUp, "the verify screen"));
    }

    static void assertHomeAlone(Intent next) {
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TASK bit is required here, so other flags on the Home intent are allowed.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /** The first names of the signed-in user's children. */
    static List<String> myChildren() {
        List<String> names = new ArrayList<>();
        // Each element of the server's result is cast to ChildInfo, so an element of another type
        // fails with ClassCastException.
        for (Object child : (List<?>) await(l -> ChildInfo.instance(new SNManager(app())).reqManageChildList(l)).getResult()) {
            names.add(((ChildInfo) child).getFirstName());
        }
        return names;
    }

    /** J09, J10: the code opens the new account for the invited child; then the code is spent. */
    @Test
    public void invitationCodeSignsUpToHomeAndThenHasExpired() {
        useCache("en", false);
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.new_account).performClick();
        Intent next = nextStarted(login);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());

        VerifySignUpActivity verify = enterCode(launch(SignUpActivity.class, next), "new.parent@example.com", "246810");
        // The heading is the verify_signup_head format filled with the invited child's full name,
        // so the code is already tied to that child.
        assertEquals(String.format(verify.getString(R.string.verify_signup_head), "Max Stone"),
                ((TextView) verify.findViewById(R.id.qrResultHead)).getText().toString());
        text(verify, R.id.first_name, "Nina");
        text(verify, R.id.last_name, "Park");
        text(verify, R.id.new_password, "secret9");
        text(verify, R.id.confirm_password, "secret9");
        verify.findViewById(R.id.sign_up).performClick();
        assertHomeAlone(waitForNext(verify, "home"));
        // The current user's info and child list now come from the new account, which shows the
        // code both created it and linked the child.
        assertEquals("Nina", MeInfoModel.instance(new SNManager(app())).getCurrentMeInfo().getFirstName());
        assertTrue(myChildren().contains("Max"));

        // A fresh sign-up screen with the same email and code must only show the code_not toast
        // and start nothing, because the first sign-up spent the code.
        SignUpActivity again = launch(SignUpActivity.class, null);
        text(again, R.id.et_sign_up_email, "new.parent@example.com");
        text(again, R.id.email_code, "246810");
        again.findViewById(R.id.tv_sign_up_next).performClick();
        waitFor("the expired code", () -> again.getString(R.string.code_not).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(again));
    }

    /** J10's existing account, then J05: the developer login keeps the chosen region and opens Home. */
    @Test
    public void existingAccountSignsInOnTheDeveloperLogin() {
        useCache("en", false);
        // This code on an existing parent's address makes the verify screen report that the user
        // already exists instead of creating an account.
        VerifySignUpActivity verify = enterCode(launch(SignUpActivity.class, null), PARENT, "135790");
        text(verify, R.id.first_name, "Anna");
        text(verify, R.id.last_name, "Wang");
        text(verify, R.id.new_password, PARENT_PASSWORD);
        text(verify, R.id.confirm_password, PARENT_PASSWORD);
        verify.findViewById(R.id.sign_up).performClick();
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(verify.getString(R.string.user_already_exists), shadowOf(dialog).getTitle().toString());
        // The positive button closes the verify screen and starts the developer login, whose
        // intent is launched next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the sign-up screen to close", verify::isFinishing);

        DevelopLoginActivity develop = launch(DevelopLoginActivity.class, nextStarted(verify));
        ((SegmentControlView) develop.findViewById(R.id.segment_view)).getChildAt(2).performClick();
        assertEquals("la", Cache.instance(new SNManager(app())).getCurrentCache().getDevName());
        signIn(develop, PARENT, PARENT_PASSWORD);
        assertHomeAlone(waitForNext(develop, "home"));
        assertTrue(UserModel.instance(new SNManager(app())).isLogin());
    }

    /** J11, J12: an expired QR code is told; a valid one lists the child's parents, and one joins. */
    @Test
    public void qrCodeJoinsAnExistingParent() {
        useCache("en", false);
        SignUpActivity signUp = launch(SignUpActivity.class, null);
        signUp.findViewById(R.id.scan).performClick();
        Intent scan = nextStarted(signUp);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan arrives as an activity result with request code 161 and the scanned text in
        // "qr_scan_result"; an old code gives the msg_expired_qrcode toast and no next screen.
        shadowOf(signUp).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", "https://qr.dorderia.example/child/old"));
        waitFor("the expired code", () -> signUp.getString(R.string.msg_expired_qrcode).equals(ShadowToast.getTextOfLatestToast()));

        signUp.findViewById(R.id.scan).performClick();
        scan = nextStarted(signUp);
        shadowOf(signUp).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", "https://qr.dorderia.example/child/s2"));
        Intent next = waitForNext(signUp, "the scan result");
        // For a valid code, only the part after the final slash, here "s2", is passed on as
        // "scanCode".
        assertEquals("s2", next.getStringExtra("scanCode"));

        ScanResultActivity result = launch(ScanResultActivity.class, next);
        ListView parents = result.findViewById(R.id.itemParent);
        // The adapter may still be null while the parents load, so both it and the count are
        // checked; child s2 lists one parent.
        waitFor("the parents", () -> parents.getAdapter() != null && parents.getAdapter().getCount() == 1);
        assertEquals(String.format(result.getString(R.string.qrResultHead), "Max Stone"),
                ((TextView) result.findViewById(R.id.qrResultHead)).getText().toString());
        // Clicking the first row joins as that listed parent, which starts the completion screen.
        parents.performItemClick(row(parents, 0), 0, 0);

        CompleteRegistrationActivity complete = launch(CompleteRegistrationActivity.class, nextStarted(result));
        assertEquals("Carl", ((TextView) complete.findViewById(R.id.firstName)).getText().toString());
        // The completion screen shows the chosen parent's first name and a masked email, and asks
        // only for a password.
        assertEquals("c***@example.com", ((TextView) complete.findViewById(R.id.email)).getText().toString());
        text(complete, R.id.password, "secret3");
        complete.findViewById(R.id.done).performClick();
        assertHomeAlone(waitForNext(complete, "home"));
        assertEquals("Carl", MeInfoModel.instance(new SNManager(app())).getCurrentMeInfo().getFirstName());
        assertTrue(myChildren().contains("Max"));
    }

    /** J13: a new parent account for the scanned child (whose school parent without an account isn't listed). */
    @Test
    public void newParentForAScannedChild() {
        useCache("en", false);
        ScanResultActivity result = launch(ScanResultActivity.class,
                new Intent(app(), ScanResultActivity.class).putExtra("scanCode", "s1"));
        ListView parents = result.findViewById(R.id.itemParent);
        waitFor("the parents", () -> parents.getAdapter() != null && parents.getAdapter().getCount() == 2);
        result.findViewById(R.id.addNewParent).performClick();
        Intent next = nextStarted(result);
        // The add-new-parent button passes the scanned code on as "childId", which ties the new
        // account to that child.
        assertEquals("s1", next.getStringExtra("childId"));

        NewAccountActivity account = launch(NewAccountActivity.class, next);
        text(account, R.id.firstName, "Olga");
        text(account, R.id.lastName, "Wang");
        text(account, R.id.email, "olga@example.com");
        text(account, R.id.password, "secret8");
        text(account, R.id.confirm_password, "secret8");
        account.findViewById(R.id.done).performClick();
        assertHomeAlone(waitForNext(account, "home"));
        // The new current user's logon name is the email typed in, and the child of code s1 is
        // among its children.
        assertEquals("olga@example.com", MeInfoModel.instance(new SNManager(app())).getCurrentMeInfo().getLogonName());
        assertTrue(myChildren().contains("Lily"));
    }
}
