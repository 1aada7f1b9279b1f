/*
 * Tests LaunchActivity's start-up: where it routes with no stored data, with stored credentials
 * and with a wrong stored password; the permission dialog when the camera is refused; and the
 * unpacking of the two web modules. launchToNext runs the launcher until it starts its next screen
 * and is shared by several tests. The asset test keys the unpacking on the build ids saved in
 * SharePrefUtils under "FA_MESSAGE_MODEL_BUILDID" and "FA_DAILY_REPORT_BUILDID". A module is
 * unpacked again only when its saved id differs.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import chat.utils.SharePreferenceManager;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.fragments.TabDiscoverFragment;
import com.dorderia.familyapp.controllers.fragments.TabMeFragment;
import com.dorderia.familyapp.controllers.fragments.TabMessageNewFragment;
import com.dorderia.familyapp.controllers.fragments.TabMessagesFragment;
import com.dorderia.familyapp.controllers.fragments.TabMomentsFragment;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.tab.XMTab;
import com.sn.main.SNManager;
import com.utils.SharePrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: LaunchActivity's permission check, asset step and routing.
 */
public class LaunchActivityTest extends AppTestBase {

    /**
     * Starts the launcher and returns the screen it opens next; a launcher that closed is
     * destroyed, as the system does, so that it no longer answers events.
     */
    static Intent launchToNext() {
        // setup() drives the activity through create, start and resume.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // A one-element array lets the lambda keep the intent, since a local variable captured by
        // a lambda cannot be reassigned.
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent the launcher starts.
        waitFor("the launcher's next screen", () -> (next[0] = nextStarted(controller.get())) != null);
        // Only a finishing launcher is torn down; one that stays open is left running.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        return next[0];
    }

    @Test
    public void firstRunAsksForTheServer() {
        // With nothing stored, the launcher routes to SwithServiceActivity (the class name as it
        // stands).
        assertEquals(SwithServiceActivity.class.getName(), launchToNext().getComponent().getClassName());
    }

    @Test
    public void storedCredentialsLogOnToHomeWithItsFiveTabs() {
        // What a real login leaves behind: the session, the user's info and the saved account.
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        // Account and password are stored where the launcher reads them, so it can log on again by
        // itself.
        SharePreferenceManager.setAccount(PARENT);
        SharePreferenceManager.setPassword(PARENT_PASSWORD);

        Intent next = launchToNext();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = launch(HomeActivity.class, next);
        XMTab tab = home.findViewById(R.id.homeTab);
        assertEquals(5, tab.getItemBox().$itemList.size());
        // The pager is the XMTab's first child view.
        ViewPager pager = (ViewPager) tab.getChildAt(0);
        Class<?>[] pages = {TabMomentsFragment.class, TabMessageNewFragment.class, TabDiscoverFragment.class,
                TabMessagesFragment.class, TabMeFragment.class};
        // The pages array follows tab order. Clicking item i must select pager page i, and the
        // adapter's page i must be the matching fragment class.
        for (int i = 0; i < pages.length; i++) {
            tab.getItemBox().$itemList.get(i).toView().performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
    }

    @Test
    public void wrongStoredPasswordGoesToLogin() {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        SharePreferenceManager.setAccount(PARENT);
        // The stored password no longer matches, so the launcher's own logon fails and it opens
        // the login screen.
        SharePreferenceManager.setPassword("changed elsewhere");

        assertEquals(LoginActivity.class.getName(), launchToNext().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsThePermissionDialog() {
        // With the camera denied, the launcher has to request it at start.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        LaunchActivity launch = launch(LaunchActivity.class, null);
        // The system asks the user, who refuses the camera.
        ShadowActivity.IntentForResult ask = shadowOf(launch).getNextStartedActivityForResult();
        // Robolectric delivers a permission request as a started-for-result intent carrying the
        // requested names. Each name is answered: denied for the camera and granted for all
        // others.
        String[] asked = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = Manifest.permission.CAMERA.equals(asked[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // The answer is returned in the extras the system uses for permission results.
        shadowOf(launch).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
        // The dialog is shown asynchronously, so both its existence and its showing state are
        // polled.
        waitFor("the permission dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launch.getString(R.string.permission_msg), shadowOf(dialog).getMessage().toString());
        // Every started intent is drained. Any intent with a component would mean a screen opened
        // behind the dialog; a permission request carries no component.
        for (Intent started; (started = nextStarted(launch)) != null; ) {
            assertNull("nothing goes on behind the dialog", started.getComponent());
        }
    }

    @Test
    public void assetStepUnpacksBothModulesOnlyWhenTheirBuildIdChanges() throws Exception {
        // The first run unpacks both modules under the html path and saves build id 1 for each.
        launchToNext();
        File html = CFFileHelper.getInstance().getHtmlPath();
        File message = new File(html, "messagefa/index.html");
        File report = new File(html, "dailyreportfa/index.html");
        assertTrue(message.isFile());
        assertTrue(report.isFile());
        assertEquals(1, SharePrefUtils.getInt(app(), "FA_MESSAGE_MODEL_BUILDID", 0));
        assertEquals(1, SharePrefUtils.getInt(app(), "FA_DAILY_REPORT_BUILDID", 0));

        // Same build ids: the unpacked pages are left as they are.
        Files.write(message.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        Files.write(report.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        launchToNext();
        assertEquals("kept", new String(Files.readAllBytes(message.toPath()), StandardCharsets.UTF_8));
        assertEquals("kept", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));

        // The message module's saved build id differs: only that module is unpacked again.
        SharePrefUtils.saveInt(app(), "FA_MESSAGE_MODEL_BUILDID", 0);
        launchToNext();
        // The message page no longer holds the marker, so it was unpacked again, and its id was
        // saved back as 1.
        assertFalse("kept".equals(new String(Files.readAllBytes(message.toPath()), StandardCharsets.UTF_8)));
        assertEquals("kept", new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, SharePrefUtils.getInt(app(), "FA_MESSAGE_MODEL_BUILDID", 0));
    }
}
