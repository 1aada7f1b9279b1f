/*
 * Tests the login screens: logging in with a permission request first, switching the server region
 * between LoginActivity and SwitchActivity, and the wait on UpdateVersionActivity during a
 * web-bundle update. signIn fills the fields and clicks without waiting. waitForNext polls until
 * the screen starts its next activity, so callers pair the two when the login is asynchronous. The
 * cached current setting, read through Cache, records the region the link flips.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.event.EventBusBundle;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens: log in, switch server and log in on the other screen, and the wait
 * for a web-bundle update.
 */
public class LoginActivityTest extends AppTestBase {

    /**
     * Only fills the fields and clicks. Any permission request or server reply comes afterward.
     */
    static void signIn(BaseActivity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(account);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in).performClick();
    }

    static Intent waitForNext(BaseActivity screen, String what) {
        // A one-element array holds the intent because a captured local cannot be assigned inside
        // the lambda.
        final Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = nextStarted(screen)) != null);
        return next[0];
    }

    /**
     * J03: a missing permission is asked for first and the login goes on once it is given; a wrong
     * password is told in the app's language; the right one opens Home.
     */
    @Test
    public void wrongPasswordIsToldThenLoginOpensHome() {
        useCache("en", false);
        // With RECORD_AUDIO denied, the login asks for it before contacting the server.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        LoginActivity login = launch(LoginActivity.class, null);
        signIn(login, PARENT, "wrong1");
        // The first intent after signing in is the permission request, not a screen.
        Intent ask = nextStarted(login);
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only RECORD_AUDIO is asked for, since the other permissions are not denied.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        // The app-level grant comes before the result is delivered, so the login sees the
        // permission as held when it goes on.
        grantPermissions();
        shadowOf(login).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // The login goes on by itself after the grant, with no second click, and fails with the
        // wrong password.
        waitFor("the error", () -> login.getString(R.string.invalid_user_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        signIn(login, PARENT, PARENT_PASSWORD);
        assertEquals(HomeActivity.class.getName(), waitForNext(login, "home").getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A new SNManager sees the logged-in state, so the login stored it beyond the screen's own
        // session object.
        assertTrue(UserModel.instance(new SNManager(app())).isLogin());
        // The next login screen offers the account again.
        assertEquals(PARENT, ((TextView) launch(LoginActivity.class, null).findViewById(R.id.email)).getText().toString());
    }

    /**
     * J04, and J03 on SwitchActivity: the link flips the region back and forth between the two
     * screens; a cancelled permission request is told.
     */
    @Test
    public void switchServerFlipsTheRegionAndTheOtherScreenLogsIn() {
        useCache("en", false);
        LoginActivity login = launch(LoginActivity.class, null);
        TextView link = login.findViewById(R.id.switch_server);
        assertEquals(login.getString(R.string.switch_server_cn), link.getText().toString());
        link.performClick();
        Intent next = nextStarted(login);
        assertEquals(SwitchActivity.class.getName(), next.getComponent().getClassName());
        // The click sets the cached region to CN before SwitchActivity opens.
        assertTrue(Cache.instance(new SNManager(app())).getCurrentCache().getIsCN());

        SwitchActivity other = launch(SwitchActivity.class, next);
        assertEquals(other.getString(R.string.switch_server_us), ((TextView) other.findViewById(R.id.switch_server)).getText().toString());
        other.findViewById(R.id.switch_server).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(other).getComponent().getClassName());
        // The switch screen starts LoginActivity and finishes itself, and the cached region flips
        // back.
        assertTrue(other.isFinishing());
        assertFalse(Cache.instance(new SNManager(app())).getCurrentCache().getIsCN());

        // A new SwitchActivity is launched without an intent.
        other = launch(SwitchActivity.class, null);
        // A cancelled permission request comes back with no results.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        signIn(other, PARENT, PARENT_PASSWORD);
        // A cancelled request comes back with null data and no results, and the screen answers
        // with the perssion_info toast (the resource name as it stands).
        shadowOf(other).receiveResult(nextStarted(other), Activity.RESULT_CANCELED, null);
        assertEquals(other.getString(R.string.perssion_info), ShadowToast.getTextOfLatestToast());
        grantPermissions();
        // After the grant the same sign-in goes through to Home.
        signIn(other, PARENT, PARENT_PASSWORD);
        assertEquals(HomeActivity.class.getName(), waitForNext(other, "home").getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    /** J07: a web-bundle update holds the user on the update screen until it is done. */
    @Test
    public void webBundleUpdateWaitsThenGoesHome() {
        useCache("en", false);
        LoginActivity login = launch(LoginActivity.class, null);
        Bundle data = new Bundle();
        data.putString("update_msg", "Updating messages");
        // The event with 1000 and an update_msg makes the login screen start
        // UpdateVersionActivity, passing the message on.
        EventBus.getDefault().post(new EventBusBundle(1000, data));
        Intent next = nextStarted(login);
        assertEquals(UpdateVersionActivity.class.getName(), next.getComponent().getClassName());

        UpdateVersionActivity update = launch(UpdateVersionActivity.class, next);
        assertEquals("Updating messages", ((TextView) update.findViewById(R.id.update_version_msg_tv)).getText().toString());
        // The back key is ignored while the update runs, so the screen stays open.
        update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(update.isFinishing());

        // The event with 1003 and no data finishes the update screen synchronously, and the login
        // screen starts Home.
        EventBus.getDefault().post(new EventBusBundle(1003, null));
        assertTrue(update.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
