/*
 * Restarts the test server with a seed that names a newer version, opens the login screen and
 * follows the update dialog from its text to the installer intent. The dialog is looked up by
 * UpdateAppManager.DIALOG_TAG and read only once its view exists, since a fragment can be present
 * before its layout is inflated.
 */
package com.dorderia.familyapp.views.download;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.LoginActivity;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J06: the login screen offers a newer version that the server has, downloads it and opens the
 * installer.
 */
public class UpdateAppManagerTest extends AppTestBase {

    /** The server of this class knows version 2 (the app is 1) and holds its apk. */
    @BeforeClass
    public static void serveANewerVersion() throws Exception {
        // The running server is stopped first, so the new one seeded from newer_version.json
        // beside this class replaces it for every test here.
        StandInServer.stop();
        String seed = new File(UpdateAppManagerTest.class.getResource("newer_version.json").toURI()).getPath();
        // Port 0 picks a free port, and the base URL property is pointed at it so the app's
        // requests reach the new server.
        System.setProperty(AppConfig.BASE_URL_PROPERTY, StandInServer.start(0, seed).getBaseUrl());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        useCache("en", false);
        LoginActivity login = launch(LoginActivity.class, null);
        final DialogFragment[] offer = new DialogFragment[1];
        // The one-element array lets the lambda hand out the found fragment, since locals captured
        // by a lambda must be effectively final.
        waitFor("the update offer", () -> (offer[0] = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(UpdateAppManager.DIALOG_TAG)) != null && offer[0].getView() != null);
        View dialog = offer[0].getView();
        assertEquals(login.getString(R.string.la_update_title) + " 2.0", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("Faster moments", ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
        // The update is forced: no cancel.
        assertFalse(offer[0].isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_cancel).getVisibility());

        dialog.findViewById(R.id.btn_update).performClick();
        final Intent[] install = new Intent[1];
        // The click starts a download, so the test polls for the next started activity rather than
        // reading it at once.
        waitFor("the installer", () -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(UpdateAppManager.APK_TYPE, install[0].getType());
        assertEquals("com.dorderia.familyapp.fileProvider", install[0].getData().getAuthority());
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "familyapp.apk");
        assertTrue(apk.isFile());
        assertEquals("new app", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }
}
