package com.dorderia.familyapp.push;

import android.content.Intent;
import android.os.Looper;

import com.dorderia.familyapp.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * BootReceiver: after a boot the push service comes back only while someone is signed in.
 */
public class BootReceiverTest extends AppTestBase {

    private static Intent boot() {
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void bootStartsThePushServiceOnlyWhenSignedIn() {
        assertNull(boot());
        logOn();
        assertEquals(PubNubService.class.getName(), boot().getComponent().getClassName());
    }
}
