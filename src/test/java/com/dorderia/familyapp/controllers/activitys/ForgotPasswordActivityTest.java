/*
 * Tests the forgotten-password path in two parts. First, the login screen's link opens the web
 * page whose URL is set by AppConfig. Second, ForgotPasswordActivity reacts to what the user
 * sends. The server backend's outbox records every mail sent, so the test can check two things: an
 * unknown address sent nothing, and the known PARENT address received exactly the first mail.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.widget.EditText;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J08, reset a forgotten password: the login link opens the reset page; the reset screen tells an
 * unknown address and mails a known one.
 */
public class ForgotPasswordActivityTest extends AppTestBase {

    @Test
    public void unknownEmailIsToldAndAKnownOneGetsTheMail() {
        useCache("en", false);
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.forgot_password).performClick();
        Intent page = nextStarted(login);
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The URL travels as the STRING_EXTRA_URL extra and must equal AppConfig's value exactly.
        assertEquals(AppConfig.getForgotPasswordUrl(), page.getStringExtra("STRING_EXTRA_URL"));

        // Launched directly, because the link leads to a web page rather than to this screen.
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, null);
        EditText email = forgot.findViewById(R.id.reset_email);
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.forgot_send).performClick();
        // The error comes as a toast. It is compared with the string resource, so the check holds
        // for whatever text the resource has.
        waitFor("the error", () -> forgot.getString(R.string.msg_existed_email_reset).equals(ShadowToast.getTextOfLatestToast()));
        // No mail may be queued for the unknown address.
        assertTrue(StandInServer.current().getBackend().getOutbox().isEmpty());

        email.setText(PARENT);
        forgot.findViewById(R.id.forgot_send).performClick();
        waitFor("the sent message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(forgot.getString(R.string.msg_forgot_password_send_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The outbox was empty before this send, so get(0) is the mail for this request, and its
        // "to" field must be the known address.
        assertEquals(PARENT, StandInServer.current().getBackend().getOutbox().get(0).get("to").getAsString());
    }
}
