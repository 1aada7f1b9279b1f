/*
 * Creates eleven notifications for the user that logOn signs in by liking moments as another
 * seeded account, then opens the notification list and scrolls it to trigger paging. Page one
 * holds ten rows, and selecting the last row loads the remaining one. A comment sent afterwards
 * adds a twelfth notification on the server, and the test checks that scrolling to the end does
 * not fetch it.
 */
package com.sn.core.managers;

import android.widget.ListView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.NotificationActivity;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.UserModel;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notification list pages through its refresh manager: the last row asks for page two, and
 * once the server says there is no more, no further page is asked for.
 */
public class SNRefreshManagerTest extends AppTestBase {

    @Test
    public void notificationsLoadPageTwoThenStop() {
        // Bo likes eleven of Lily's moments; each like notifies Anna.
        useCache("en", false);
        final SNManager $ = new SNManager(app());
        // Signs in as a second seeded account, so its likes become notifications for the user that
        // logOn signs in later.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        String boCode = UserModel.instance($).getCurrentUser().getAccessCode();
        for (String id : new String[]{"m2", "m3", "m4", "m5", "m6", "m7", "m8", "m9", "m10", "m11", "m13"}) {
            assertTrue(await(l -> Moment.instance($).likeMoment(id, l)).isSuccess());
        }
        logOn();
        NotificationActivity screen = launch(NotificationActivity.class, null);
        final ListView list = screen.findViewById(R.id.itemNotification);
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
        // Row 9 is the last of the ten loaded rows, counting from zero, and selecting it asks the
        // refresh manager for page two.
        list.setSelection(9);
        waitFor("second page", () -> list.getAdapter().getCount() == 11);

        // A twelfth notification now exists, but the list has been told there is no more.
        HashMap<String, String> comment = new HashMap<>();
        comment.put("AccessCode", boCode);
        comment.put("MomentId", "m2");
        comment.put("Comment", "So green!");
        final boolean[] sent = new boolean[1];
        // The comment is posted directly with the saved access code, because the app session now
        // belongs to the other user.
        $.post(AppConfig.getCreateCommentUrl(), comment, null, new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String body) {
                sent[0] = body.contains("\"isSuccess\":true");
            }

            @Override
            public void onFailure(int statusCode, ArrayList<SNHeader> headers, String body) {
            }
        });
        waitFor("comment sent", () -> sent[0]);
        list.setSelection(10);
        // Nothing can be awaited here, so the test waits a fixed time for any request the
        // selection might start before checking the count.
        settle(1500);
        assertEquals(11, list.getAdapter().getCount());
    }
}
