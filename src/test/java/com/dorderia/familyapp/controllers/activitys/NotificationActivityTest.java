package com.dorderia.familyapp.controllers.activitys;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.fragments.TabMomentsFragment;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notification badge of the Moments tab and the notification list it opens.
 */
public class NotificationActivityTest extends AppTestBase {

    @Test
    public void badgeCountsNewNotificationsThatTheListShowsAndMarksRead() {
        // Bo comments on Lily's painting and likes her story: Anna hears of both.
        SNManager $ = new SNManager(app());
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).sendReplyComment("m1", "", "Such bright colours", "", l)).isSuccess());
        assertTrue(await(l -> Moment.instance($).likeMoment("m13", l)).isSuccess());
        logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        HomeActivity home = launch(HomeActivity.class, null);
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMomentsFragment) {
                tab = f.getView();
            }
        }
        View badge = tab.findViewById(R.id.bedgeBox);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) tab.findViewById(R.id.bedgePoint)).getText().toString());

        tab.findViewById(R.id.badgeLayout).performClick();
        NotificationActivity screen = launch(NotificationActivity.class, nextStarted(home));
        ListView list = screen.findViewById(R.id.itemNotification);
        waitFor("the notifications", () -> list.getAdapter().getCount() == 2);
        // Newest first: the like, then the comment.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.notifyLike).getVisibility());
        View comment = row(list, 1);
        assertEquals("Bo Wang", ((TextView) comment.findViewById(R.id.creatorName)).getText().toString());
        assertEquals("Such bright colours", ((TextView) comment.findViewById(R.id.notifyContent)).getText().toString());

        screen.findViewById(R.id.readAllBtn).performClick();
        waitFor("the badge cleared", () -> badge.getVisibility() == View.GONE);
        assertEquals("0", await(l -> UserModel.instance($).reqMsgCount(l)).getMessage());
    }
}
