package com.dorderia.familyapp.controllers.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.DailyReportNewWebActivity;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.MomentFilterActivity;
import com.dorderia.familyapp.controllers.activitys.NotificationDetailActivityTest;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;
import com.utils.EnvironmentShare;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Moments tab of the home screen: the timeline's pages, its filters by tag, date range and
 * child, liking and commenting from the timeline, and the daily report page's getUser bridge.
 */
public class TabMomentsFragmentTest extends AppTestBase {

    private HomeActivity home;
    private View tab;
    /**
     * Set by open(); the timeline ListView inside the tab, whose adapter holds Moment items.
     */
    private ListView list;

    /** Signs Anna in, opens the home screen and waits for the timeline's first page. */
    private void open() {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        home = launch(HomeActivity.class, null);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMomentsFragment) {
                tab = f.getView();
            }
        }
        list = tab.findViewById(R.id.itemMoment);
        // Ten is the size of the first page; later pages are appended to the same adapter, as the
        // next test shows with twelve.
        waitFor("first page", () -> list.getAdapter().getCount() == 10);
    }

    private String caption(int position) {
        return ((TextView) row(list, position).findViewById(R.id.momentContent)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** The comment lines of the moment in the given row. */
    private List<String> comments(int position) {
        // Each moment row holds its own ListView of comments; the loop is bounded by that
        // adapter's count, not by laid-out children.
        ListView lines = row(list, position).findViewById(R.id.itemComment);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(lines, i).findViewById(R.id.commentText)).getText().toString());
        }
        return texts;
    }

    private View commentLine(int position, String text) {
        ListView lines = row(list, position).findViewById(R.id.itemComment);
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            View line = row(lines, i);
            if (((TextView) line.findViewById(R.id.commentText)).getText().toString().equals(text)) {
                return line;
            }
        }
        // Fails the test when no line has exactly that text, rather than returning null to the
        // caller.
        throw new AssertionError("no comment " + text);
    }

    @Test
    public void timelineShowsTheFirstPageThenTheNext() {
        open();
        assertEquals("Lily painted a sunflower today.", caption(0));
        // Selecting the last position of the first page reaches the end of the list, which loads
        // the next page; its two moments make twelve.
        list.setSelection(9);
        waitFor("next page", () -> list.getAdapter().getCount() == 12);
        assertEquals("Welcome to Sunny Hill!", caption(10));
    }

    @Test
    public void filtersByTagByDateRangeAndByChild() throws Exception {
        // Ella becomes Anna's second child; she has no moments yet.
        SNManager $ = logOn();
        // The link is made before open(), so the tab builds its child list with the extra child
        // already in it.
        assertTrue(await(l -> ParentModel.instance($).addChildToParent("s3", "u1", l)).isSuccess());
        open();

        // A tag of a moment keeps the moments with that tag.
        ViewGroup tags = row(list, 0).findViewById(R.id.fl_tags);
        ((TextView) tags.getChildAt(0)).performClick();
        waitFor("tagged moments", () -> list.getAdapter().getCount() == 1);
        assertEquals("Art, ", text(R.id.tv_filter_str));
        // clear drops every filter and reloads the full first page of ten.
        tab.findViewById(R.id.clear).performClick();
        waitFor("all moments", () -> list.getAdapter().getCount() == 10);

        // Five to three days ago: three moments.
        tab.findViewById(R.id.filter).performClick();
        MomentFilterActivity filter = launch(MomentFilterActivity.class, nextStarted(home));
        // A range from five to three days before today matches three seeded moments, ordered so
        // that the third caption is the beans one.
        pickDate(filter, R.id.ll_start_date, -5);
        pickDate(filter, R.id.ll_end_date, -3);
        filter.findViewById(R.id.submit).performClick();
        waitFor("moments of the range", () -> list.getAdapter().getCount() == 3);
        assertEquals("Planting beans in cups.", caption(2));
        tab.findViewById(R.id.clear).performClick();
        waitFor("all moments", () -> list.getAdapter().getCount() == 10);
        // With a start date alone, the range ends the same day; an end date opened and cancelled
        // is none.
        tab.findViewById(R.id.filter).performClick();
        filter = launch(MomentFilterActivity.class, nextStarted(home));
        filter.findViewById(R.id.ll_end_date).performClick();
        ShadowDialog.getLatestDialog().cancel();
        pickDate(filter, R.id.ll_start_date, -4);
        filter.findViewById(R.id.submit).performClick();
        // Four days ago on its own matches exactly one moment.
        waitFor("moments of the day", () -> list.getAdapter().getCount() == 1);
        assertEquals("Music class: drums and bells.", caption(0));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -4);
        // The filter line formats both ends with the pattern MMM dd, yyyy in US English; with a
        // start date alone, both ends show the same day.
        String date = new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(day.getTime());
        assertEquals(date + " - " + date + ", ", text(R.id.tv_filter_str));
        tab.findViewById(R.id.clear).performClick();
        waitFor("all moments", () -> list.getAdapter().getCount() == 10);

        // The child list: All, Lily, Ella.
        tab.findViewById(R.id.filterLayout).performClick();
        // The popup lists All, then the first child, then the new child, so position 2 picks the
        // child with no moments, and the nav title shows her full name.
        pickChild(2);
        waitFor("Ella's moments", () -> list.getAdapter().getCount() == 0);
        assertEquals("Ella Wang", text(R.id.navTitle));
        tab.findViewById(R.id.filterLayout).performClick();
        // Position 0, All, restores the full timeline and the All title.
        pickChild(0);
        waitFor("all moments", () -> list.getAdapter().getCount() == 10);
        assertEquals("All", text(R.id.navTitle));
    }

    /**
     * Opens the date field's picker, sets it to today plus daysFromToday, confirms it with the
     * positive button, and runs pending main-looper work so the filter screen has taken the date
     * before the next step.
     */
    private static void pickDate(MomentFilterActivity filter, int field, int daysFromToday) {
        filter.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        // Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged;
        // Calendar.add has already handled any month or year rollover from a negative offset.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a row of the latest popup window, the child picker opened by filterLayout, passing
     * the position both as the position and as the id.
     */
    private static void pickChild(int position) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView children = popup.getContentView().findViewById(R.id.popup_view_listView);
        children.performItemClick(row(children, position), position, position);
    }

    @Test
    public void likesCommentsRepliesAndDeletesFromTheTimeline() {
        open();
        row(list, 0).findViewById(R.id.likeLayout).performClick();
        // The first moment starts with one like; the first click makes two and the second click
        // brings it back to one, so the same button toggles.
        waitFor("the like", () -> ((Moment) list.getAdapter().getItem(0)).getMomentLikeList().size() == 2);
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.likeCount)).getText().toString());
        row(list, 0).findViewById(R.id.likeLayout).performClick();
        waitFor("the unlike", () -> ((Moment) list.getAdapter().getItem(0)).getMomentLikeList().size() == 1);

        // A comment through the reply dialog of the moment.
        row(list, 0).findViewById(R.id.commentLayout).performClick();
        // send fills in the latest dialog, here the reply dialog that commentLayout opened.
        send("Lovely!");
        waitForComments(2);
        assertTrue(comments(0).toString(), comments(0).contains("Anna: Lovely!"));

        // A reply to Bo's comment.
        commentLine(0, "Bo: Beautiful colours!").findViewById(R.id.commentMainView).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Reply Bo:", ((EditText) reply.findViewById(R.id.replyInput)).getHint().toString());
        send("Thank you");
        waitForComments(3);
        // A reply is listed as the author, "Reply", the addressee and then the text.
        assertTrue(comments(0).toString(), comments(0).contains("Anna Reply Bo: Thank you"));

        // Anna deletes her own comment.
        commentLine(0, "Anna: Lovely!").findViewById(R.id.commentMainView).performClick();
        // Tapping one's own comment opens a dialog with a delete button; deleting brings the count
        // back to two.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitForComments(2);
        assertTrue(comments(0).toString(), !comments(0).contains("Anna: Lovely!"));
    }

    @Test
    public void voiceReplyGoesOnAfterAPauseAndItsPlaybackPauses() {
        open();
        row(list, 0).findViewById(R.id.commentLayout).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        reply.findViewById(R.id.imgButton).performClick();
        reply.findViewById(R.id.recordPause).performClick();
        reply.findViewById(R.id.recordAudio).performClick();
        reply.findViewById(R.id.doneBtn).performClick();
        // Recordings are files named record_ in the audio directory. After one recording that was
        // paused and resumed, exactly one must exist.
        File[] recorded = EnvironmentShare.getAudioRecordDir().listFiles((dir, name) -> name.startsWith("record_"));
        assertEquals(1, recorded.length);

        // ShadowMediaPlayer only plays sources it knows, so the file is registered as three
        // seconds long with no preparation delay before any player tries it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded[0].getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = players();
        reply.findViewById(R.id.audioPlay).performClick();
        // The same player that started is the one that pauses; no second player is involved.
        assertTrue(players.get(0).isPlaying());
        reply.findViewById(R.id.audioPause).performClick();
        assertFalse(players.get(0).isPlaying());

        // A new recording that can't be read is not played (start() unprepared would fail the test).
        reply.findViewById(R.id.deleteAudio).performClick();
        reply.findViewById(R.id.imgButton).performClick();
        reply.findViewById(R.id.doneBtn).performClick();
        // The first recording is excluded by name, so again[0] is the new file.
        File[] again = EnvironmentShare.getAudioRecordDir().listFiles((dir, name) -> name.startsWith("record_") && !name.equals(recorded[0].getName()));
        // addException makes the player throw for this file, and the click must then return
        // without playing; the test passes if it does so without error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(again[0].getAbsolutePath()), new IOException("unreadable"));
        reply.findViewById(R.id.audioPlay).performClick();
    }

    /**
     * Runs with the BusyMicrophone shadow from NotificationDetailActivityTest. After the record
     * button, backLayout stays GONE, and the shared resume check then runs on the reply dialog's
     * decor view.
     */
    @Test
    @Config(shadows = NotificationDetailActivityTest.BusyMicrophone.class)
    public void busyMicrophoneKeepsTheReplyText() {
        open();
        row(list, 0).findViewById(R.id.commentLayout).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        reply.findViewById(R.id.imgButton).performClick();
        assertEquals(View.GONE, reply.findViewById(R.id.backLayout).getVisibility());
        NotificationDetailActivityTest.BusyMicrophone.resumeFindsItTakenBeforeAndroid7(reply.getWindow().getDecorView());
    }

    /**
     * Bo's voice comment plays from the timeline once its sound can be had and pauses on the next
     * tap; his text comment that only holds a media envelope's words shows as written.
     */
    @Test
    public void voiceCommentPlaysThenPausesAndEnvelopeWordsShowAsWritten() {
        SNManager $ = new SNManager(app());
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        // The words mention media content and end in an open brace, yet the comment line must show
        // them exactly as written.
        String words = "No picture: the Media content was Content-free {";
        // One comment carries only these words and the next only an audio path, both on moment m1.
        assertTrue(await(l -> UserModel.instance($).sendReplyComment("m1", "", words, "", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).sendReplyComment("m1", "", "", "/files/voice/bo.m4a", l)).isSuccess());
        open();
        assertTrue(comments(0).toString(), comments(0).contains("Bo: " + words));

        ListView lines = row(list, 0).findViewById(R.id.itemComment);
        int voice = 0;
        // Walks to the first comment that has an audio URL, which is the voice comment posted
        // above.
        while (((Comment) lines.getAdapter().getItem(voice)).getAudioCommentURL().isEmpty()) {
            voice++;
        }
        String url = ((Comment) lines.getAdapter().getItem(voice)).getAudioCommentURL();
        View play = row(lines, voice).findViewById(R.id.audio_anim);
        List<MediaPlayer> players = playsOnceTheSoundCanBeHad(play, url);
        play.performClick();
        // The wait also ends if a third player appears, so a tap that makes a new player fails on
        // the size check below instead of timing out.
        waitFor("the pause", () -> players.size() > 2 || state(players.get(1)) == ShadowMediaPlayer.State.PAUSED);
        assertEquals(2, players.size());

        // Bo takes his comments back.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            Comment comment = (Comment) lines.getAdapter().getItem(i);
            if (comment.getUerId().equals("u2") && !comment.getMomentCommentId().equals("c1")) {
                assertTrue(await(l -> UserModel.instance($).deleteReplyComment(comment.getMomentCommentId(), l)).isSuccess());
            }
        }
    }

    /** Waits until the first moment of the timeline has that many comments. */
    private void waitForComments(int count) {
        // The count is read from the Moment behind the first row, not from the comment views.
        waitFor(count + " comments", () -> ((Moment) list.getAdapter().getItem(0)).getMomentCommentList().size() == count);
    }

    private static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.replyInput)).setText(text);
        // txtButton sends the typed text as a comment or reply.
        dialog.findViewById(R.id.txtButton).performClick();
    }

    @Test
    public void dailyReportAnswersGetUserAndOpensItsPages() {
        open();
        ((ViewGroup) tab.findViewById(R.id.segment_view)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.webview_daily).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tab_add).getVisibility());
        WebView page = (WebView) ((ViewGroup) tab.findViewById(R.id.webview_daily)).getChildAt(0);
        String token = UserModel.instance(new SNManager(app())).getCurrentUser().getAccessCode();
        String answer = "javascript:JSBridge.receiveMessage({bridgeName:'getUser',data:{\"token\":\"" + token
                + "\",\"user_id\":\"u1\",\"env\":\"usprod\",\"language\":\"en\"},callbackId:";
        // The daily report page gets the same user data as the message centre, but with env before
        // language; callback id 4 closes the string.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsbridge://4/getUser");
        assertEquals(answer + "4})", shadowOf(page).getLastEvaluatedJavascript());

        // A story's page opens in its own screen, which answers the page as well.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsbridge://5/openNewWindow?url=/moment/detail?momentid=m13");
        Intent next = nextStarted(home);
        assertEquals("/moment/detail?momentid=m13", next.getStringExtra("url"));
        DailyReportNewWebActivity story = launch(DailyReportNewWebActivity.class, next);
        WebView storyPage = (WebView) ((ViewGroup) story.findViewById(R.id.wv_daily)).getChildAt(0);
        assertTrue(shadowOf(storyPage).getLastLoadedUrl(),
                shadowOf(storyPage).getLastLoadedUrl().endsWith("/dailyreportfa/index.html#/moment/detail?momentid=m13"));
        // This client reports the bridge URL as handled by returning true.
        assertTrue(shadowOf(storyPage).getWebViewClient().shouldOverrideUrlLoading(storyPage, "jsbridge://6/getUser"));
        // The story screen sends the same fields with language before env, so the expected string
        // is rebuilt by swapping those two fields and ending with callback id 6.
        assertEquals(answer.replace("\"env\":\"usprod\",\"language\":\"en\"", "\"language\":\"en\",\"env\":\"usprod\"") + "6})",
                shadowOf(storyPage).getLastEvaluatedJavascript());
    }
}
