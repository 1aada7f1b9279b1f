/*
 * Checks how notifications reach the default test user. Each test first logs on with its own
 * SNManager as a second account, which acts on that user's moments. logOn then switches back to
 * the test user, whose reqMeInfo refreshes the session before any screen starts. The first test
 * follows the Moments tab badge into the list and marks it all read. The second checks how rows
 * show a plain-text note and a voice comment, then removes the comments it made.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.fragments.TabMomentsFragment;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.MomentList;
import com.dorderia.familyapp.models.NotificationModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;

import java.util.HashMap;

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
        // The comment and the like both come from the other account, so the test user gets two
        // notifications.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).sendReplyComment("m1", "", "Such bright colours", "", l)).isSuccess());
        assertTrue(await(l -> Moment.instance($).likeMoment("m13", l)).isSuccess());
        logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        HomeActivity home = launch(HomeActivity.class, null);
        // The Moments tab is found among the home screen's fragments; if none is there, tab stays
        // null and the lookups below throw.
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMomentsFragment) {
                tab = f.getView();
            }
        }
        // The badge appears only once the count has loaded, so its visibility is awaited before
        // the number is read.
        View badge = tab.findViewById(R.id.bedgeBox);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) tab.findViewById(R.id.bedgePoint)).getText().toString());

        // Tapping the badge starts the notification list, which is launched here from the captured
        // intent.
        tab.findViewById(R.id.badgeLayout).performClick();
        NotificationActivity screen = launch(NotificationActivity.class, nextStarted(home));
        ListView list = screen.findViewById(R.id.itemNotification);
        waitFor("the notifications", () -> list.getAdapter().getCount() == 2);
        // Newest first: the like, then the comment.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.notifyLike).getVisibility());
        // The older row is the comment, showing its author and its text.
        View comment = row(list, 1);
        assertEquals("Bo Wang", ((TextView) comment.findViewById(R.id.creatorName)).getText().toString());
        assertEquals("Such bright colours", ((TextView) comment.findViewById(R.id.notifyContent)).getText().toString());

        // Read all hides the tab's badge and brings the count that reqMsgCount returns down to 0.
        screen.findViewById(R.id.readAllBtn).performClick();
        waitFor("the badge cleared", () -> badge.getVisibility() == View.GONE);
        assertEquals("0", await(l -> UserModel.instance($).reqMsgCount(l)).getMessage());
    }

    /**
     * Bo posts a note that starts like a story but is plain text and comments on it, and leaves a
     * voice comment on Lily's painting. Anna's rows show both; the painting's row keeps its photo
     * after she opened it, and its voice plays once the sound can be had.
     */
    @Test
    public void rowsShowPlainNotesKeepTheirPhotoAndPlayAVoiceOnceItCanBeHad() throws Exception {
        SNManager $ = new SNManager(app());
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        HashMap<String, String> note = new HashMap<String, String>();
        // The note opens like a JSON object but never closes it, so it is plain text, and row 1
        // must show it unchanged.
        note.put("note", "{\"title\":\"Beans, not a story");
        note.put("childIds", "pa1");
        note.put("classIds", "k1");
        assertTrue(await(l -> Moment.instance($).reqCreateMoment(note, "photo", l)).isSuccess());
        MomentList moments = (MomentList) await(l -> new MomentList($).loadMomentsList(0, null, null, null, null, l)).getResult();
        // The first moment of the first page is taken as the note just posted.
        String noteId = moments.getMomentList().getJSONObject(0).getString("momentId");
        assertTrue(await(l -> UserModel.instance($).sendReplyComment(noteId, "", "Yes", "", l)).isSuccess());
        // The fourth argument carries a voice path while the text stays empty, which makes this a
        // voice comment.
        assertTrue(await(l -> UserModel.instance($).sendReplyComment("m1", "", "", "/files/voice/bo.m4a", l)).isSuccess());
        logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        NotificationActivity screen = launch(NotificationActivity.class, null);
        ListView list = screen.findViewById(R.id.itemNotification);
        waitFor("the notifications", () -> list.getAdapter().getCount() == 2);
        assertEquals("{\"title\":\"Beans, not a story", ((TextView) row(list, 1).findViewById(R.id.momentText)).getText().toString());

        // The voice comment is the newest, so it is row 0 and the note is row 1.
        View voice = row(list, 0);
        assertEquals(View.VISIBLE, voice.findViewById(R.id.photoLayout).getVisibility());
        voice.findViewById(R.id.layoutMain).performClick();
        // The row is fetched again after the tap, since the list may have rebuilt its views.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.photoLayout).getVisibility());

        playsOnceTheSoundCanBeHad(voice.findViewById(R.id.notifyAudio),
                ((NotificationModel) list.getAdapter().getItem(0)).getAudioCommentURL());

        // Bo takes his comments back, and their notifications go with them.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        // Two rounds, one per row; the deletes run logged back on as the account that made the
        // comments.
        for (int i = 0; i < 2; i++) {
            String comment = ((NotificationModel) list.getAdapter().getItem(i)).getCommentId();
            assertTrue(await(l -> UserModel.instance($).deleteReplyComment(comment, l)).isSuccess());
        }
    }
}
