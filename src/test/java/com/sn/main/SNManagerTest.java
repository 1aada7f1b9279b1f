/*
 * Exercises SNManager from three sides: a real screen's injected views and click handlers, the
 * app-wide event bus shared between manager instances, and threadRun's handoff from a worker to
 * the main thread. Each result arrives through the main looper. So waitFor is used wherever a
 * callback is posted rather than called directly.
 */
package com.sn.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.LoginActivity;
import com.sn.interfaces.SNThreadListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "$" framework as the screens use it: injection, elements, alerts, app events and
 * threads. (An alert's OK callback is tested through ChangePasswordActivityTest.)
 */
public class SNManagerTest extends AppTestBase {

    @Test
    public void loginScreenInjectsByIdAndDrivesItsElements() {
        useCache("en", false);
        LoginActivity login = launch(LoginActivity.class, null);

        // The field "power" is bound to R.id.iv_power, which onCreate hides.
        assertEquals(View.GONE, login.findViewById(R.id.iv_power).getVisibility());

        EditText password = login.findViewById(R.id.password);
        password.setText("secret");
        View delete = login.findViewById(R.id.ll_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("", password.getText().toString());

        // With both fields empty after the delete click, sign-in shows an alert whose message is
        // R.string.empty_email_pwd.
        login.findViewById(R.id.sign_in).performClick();
        assertEquals(login.getString(R.string.empty_email_pwd), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void appEventFiredOnOneManagerReachesListenerOfAnother() throws Exception {
        final List<Intent> got = new ArrayList<>();
        final List<Looper> on = new ArrayList<>();
        // The listener is registered on a manager bound to a separate activity, so delivery has to
        // go through state shared across managers.
        new SNManager(Robolectric.buildActivity(Activity.class).setup().get()).setAppEventListener("update_user", data -> {
            got.add(data);
            on.add(Looper.myLooper());
        });
        new SNManager(app()).fireAppEventListener("update_user");
        // The second event is fired from a plain thread with an extra. The recorded loopers show
        // that both deliveries still run on the main looper.
        Thread worker = new Thread(() -> new SNManager(app()).fireAppEventListener("update_user", new Intent().putExtra("id", "u1")));
        worker.start();
        worker.join();
        // Delivery is posted, so the test waits until both events have arrived before checking
        // their order and content.
        waitFor("two events", () -> got.size() == 2);
        assertNotNull(got.get(0));
        assertEquals("u1", got.get(1).getStringExtra("id"));
        assertEquals(Arrays.asList(Looper.getMainLooper(), Looper.getMainLooper()), on);
    }

    @Test
    public void threadRunHandsItsResultToTheMainLooper() {
        final Object[] seen = new Object[3];
        // run executes off the main thread, which seen[0] records as false. Its return value is
        // handed to onFinish on the main looper.
        new SNManager(app()).util.threadRun(new SNThreadListener() {
            @Override
            public Object run() {
                seen[0] = Looper.myLooper() == Looper.getMainLooper();
                return "encoded";
            }

            @Override
            public void onFinish(Object result) {
                seen[1] = result;
                seen[2] = Looper.myLooper();
            }
        });
        waitFor("finish", () -> seen[1] != null);
        assertEquals(false, seen[0]);
        assertEquals("encoded", seen[1]);
        assertSame(Looper.getMainLooper(), seen[2]);
    }
}
