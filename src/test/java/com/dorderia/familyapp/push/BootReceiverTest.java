/*
 * Sends broadcasts through the Robolectric application and checks which service, if any, was
 * started in response. It also builds the push service directly to check its teardown. send clears
 * the recorded starts first, so each call sees only the start caused by its own broadcast.
 */
package com.dorderia.familyapp.push;

import android.content.Intent;
import android.os.Looper;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.server.StandInServer;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push service: after a boot it comes back only while someone is signed in; the app's own
 * broadcast starts it with no screen showing; destroyed, it leaves its channels.
 */
public class BootReceiverTest extends AppTestBase {

    private static Intent send(Intent broadcast) {
        shadowOf(app()).clearStartedServices();
        app().sendBroadcast(broadcast);
        // Idling the main looper delivers the broadcast to its receiver before the started service
        // is read; without it the result would be null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    private static Intent boot() {
        return send(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void bootStartsThePushServiceOnlyWhenSignedIn() {
        assertNull(boot());
        logOn();
        assertEquals(PubNubService.class.getName(), boot().getComponent().getClassName());
    }

    @Test
    public void appBroadcastStartsThePushServiceWithoutAScreen() {
        Intent started = send(new Intent(app(), BoardcastReceiver.class));
        assertEquals(PubNubService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void destroyedServiceLeavesItsChannels() {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMessageToken(l)).isSuccess());
        ServiceController<PubNubService> service = Robolectric.buildService(PubNubService.class).create();
        // The channel name follows the seeded user id u1. destroy is called only once the server
        // reports the subscription, so there is a channel to leave.
        waitFor("the subscription", () -> StandInServer.current().getPubSub().isSubscribed("user-u1"));
        service.destroy();
        assertTrue(service.get().pubnub.getSubscribedChannels().isEmpty());
    }
}
