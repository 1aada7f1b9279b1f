/*
 * Tests that a message sent to the user's channel turns on the Messages badge of HomeActivity. The
 * user's info and message token are loaded before PubNubService is created. The test then waits
 * until StandInServer reports a subscription on "user-u1". A second account logs on and sends to
 * that channel over plain HTTP through post(). The badge must then become visible, and clicking
 * the tab item at index 1 must hide it again at once.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.view.View;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.push.PubNubService;
import com.dorderia.familyapp.server.StandInServer;
import com.dorderia.familyapp.widgets.tab.XMTab;
import com.google.gson.JsonParser;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home screen's Messages badge, raised by a message that PubNubService receives on the
 * user's own channel and cleared by opening the Messages tab.
 */
public class HomeActivityTest extends AppTestBase {

    @Test
    public void messageOnTheUsersChannelRaisesTheMessagesBadge() throws Exception {
        SNManager $ = logOn();
        useCache("en", true);
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        // Both requests complete before the service is created, so it starts with the user's info
        // and message token already in place.
        assertTrue(await(l -> UserModel.instance($).reqMessageToken(l)).isSuccess());
        // Only onCreate runs here. The service is destroyed at the end of the test.
        ServiceController<PubNubService> service = Robolectric.buildService(PubNubService.class).create();
        HomeActivity home = launch(HomeActivity.class, null);
        View badge = home.findViewById(R.id.tabBadge);
        // The badge starts hidden, so a visible badge later can only come from the message.
        assertEquals(View.GONE, badge.getVisibility());
        // The service's subscription reaches the server before anything is sent.
        waitFor("the subscription", () -> StandInServer.current().getPubSub().isSubscribed("user-u1"));

        // Another parent writes to the user through the server.
        String token = JsonParser.parseString(post("/user/logon", "LogonType=1&Account=86-13800000000&Password=secret2", null))
                .getAsJsonObject().getAsJsonObject("data").get("accessCode").getAsString();
        // The text is URL-encoded because it goes into a form body, and the sender's accessCode
        // from the logon response goes in the token header.
        post("/message/send", "ToChannelId=user-u1&Text=" + URLEncoder.encode("See you at pick-up", "UTF-8"), token);

        // Delivery goes from the server to the service and then to the screen asynchronously, so
        // the badge is polled.
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // Opening the Messages tab clears it.
        ((XMTab) home.findViewById(R.id.homeTab)).getItemBox().$itemList.get(1).toView().performClick();
        // The badge is checked straight after the click, so hiding it happens synchronously inside
        // the click.
        assertEquals(View.GONE, badge.getVisibility());
        // Ends the service's lifecycle.
        service.destroy();
    }

    /**
     * Posts a form to AppConfig's base URL plus the path and returns the response body as a UTF-8
     * string. The token header is sent only when the token is non-null. An error status makes
     * getInputStream throw, which fails the calling test.
     */
    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder body = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buf = new char[4096];
            // read returns -1 at end of stream. The buffer is never empty, so a result of 0 cannot
            // end the loop early.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.append(buf, 0, n);
            }
        }
        return body.toString();
    }
}
