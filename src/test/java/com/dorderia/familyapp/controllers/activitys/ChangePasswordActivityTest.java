/*
 * Fills the three password fields and clicks save, then polls with waitFor because the server's
 * answer arrives asynchronously. The first test ends with a logon on a fresh SNManager. That logon
 * shows the server stored the new password, not just that the screen reported success. The second
 * test needs no logon, because its refusals are decided on the screen.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing my password: a wrong old password is refused with its own message, the right one
 * changes it.
 */
public class ChangePasswordActivityTest extends AppTestBase {

    /**
     * The new password and its confirmation get the same value, so only the old-password check can
     * refuse the request.
     */
    private static void fill(ChangePasswordActivity screen, String old, String password) {
        ((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_pwd)).setText(password);
        screen.findViewById(R.id.saveBtn).performClick();
    }

    @Test
    public void wrongOldPasswordIsRefusedThenTheRightOneChangesIt() {
        logOn();
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, null);
        fill(screen, "wrong1", "secret9");
        // A wrong old password is reported as a toast, not an alert, so the latest toast text is
        // polled.
        waitFor("the toast", () -> screen.getString(R.string.msg_error_old_password).equals(ShadowToast.getTextOfLatestToast()));

        fill(screen, PARENT_PASSWORD, "secret9");
        waitFor("the success alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.me_change_password_successfully), shadowOf(alert).getMessage());
        // Confirming the success alert is what closes the screen, which the next wait depends on.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen closed", screen::isFinishing);
        SNManager $ = new SNManager(app());
        // A separate manager logs on with the new password, which succeeds only if the server now
        // holds it.
        assertTrue(await(l -> UserModel.instance($).logon("0", PARENT, "secret9", l)).isSuccess());
    }

    /** The new password must match its confirmation and differ from the old one. */
    @Test
    public void mismatchedOrUnchangedPasswordIsRefusedOnTheScreen() {
        // Both refusals are asserted right after the click with no waitFor, so they are raised on
        // the screen before anything is sent.
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, null);
        ((EditText) screen.findViewById(R.id.old_pwd)).setText("secret1");
        ((EditText) screen.findViewById(R.id.new_pwd)).setText("secret8");
        ((EditText) screen.findViewById(R.id.confirm_pwd)).setText("secret7");
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals(screen.getString(R.string.me_alert_match_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Reusing fill makes the old and new passwords equal, which hits the same-password rule
        // instead of the mismatch.
        fill(screen, "secret1", "secret1");
        assertEquals(screen.getString(R.string.me_alert_same_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
