/*
 * Opens a moment's detail the way a user reaches it. A second account comments, the test logs on
 * as the test user and taps the newest row of the notification list, and an ActivityController
 * builds the detail screen. The list's row 0 is the moment header; the rows after it are comments,
 * read back as "name|text" strings. Tests change likes, post and delete comments, record and
 * upload voice comments with the recorder and players shadowed, and end the screen's lifecycle to
 * check what it releases.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;
import com.utils.EnvironmentShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A notified moment's detail: its header and comments, likes, comments, replies, voice comments
 * and deleting one's own comment.
 */
public class NotificationDetailActivityTest extends AppTestBase {

    /**
     * Kept so that a test can move the screen through pause, stop and destroy itself.
     */
    private ActivityController<NotificationDetailActivity> screen;
    private NotificationDetailActivity detail;
    private ListView list;
    /**
     * Shared by open and by the waits that ask for the unread count.
     */
    private SNManager $;

    /** Bo comments on the moment (m1: Lily's painting); Anna taps the notification of it, the newest. */
    private void open(String moment) {
        $ = new SNManager(app());
        // The comment is made as the other account so that the test user receives its
        // notification; logOn then switches to that user before any screen starts.
        assertTrue(await(l -> UserModel.instance($).logon("1", "86-13800000000", "secret2", l)).isSuccess());
        assertTrue(await(l -> UserModel.instance($).sendReplyComment(moment, "", "Such bright colours", "", l)).isSuccess());
        logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        NotificationActivity notifications = launch(NotificationActivity.class, null);
        ListView rows = notifications.findViewById(R.id.itemNotification);
        // Waits for at least one row because the list loads after launch; the tapped row 0 is the
        // newest.
        waitFor("the notification", () -> rows.getAdapter().getCount() > 0);
        row(rows, 0).findViewById(R.id.layoutMain).performClick();
        // setup runs create, start and resume; the controller is kept for the lifecycle test.
        screen = Robolectric.buildActivity(NotificationDetailActivity.class, nextStarted(notifications)).setup();
        detail = screen.get();
        list = detail.findViewById(R.id.itemDetail);
        // The header's body becomes visible once the moment has loaded.
        waitFor("the moment", () -> header().findViewById(R.id.layoutMain).getVisibility() == View.VISIBLE);
    }

    private View header() {
        return row(list, 0);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The comments under the header, as "name|text". */
    private List<String> comments() {
        List<String> texts = new ArrayList<String>();
        // Starts at 1 to skip the header; a reply's text carries its prefix, so it reads like
        // name|Reply author: text.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View line = row(list, i);
            texts.add(text(line, R.id.nameTextView) + "|" + text(line, R.id.replyNameTextView));
        }
        return texts;
    }

    private void tapComment(String comment) {
        // A missing comment gives indexOf -1 and so position 0, the header, which the assertion
        // rejects. Otherwise the comment's row follows the header at index plus one, and that row
        // number is passed as both position and id.
        int position = 1 + comments().indexOf(comment);
        assertTrue(comment, position > 0);
        list.performItemClick(row(list, position), position, position);
    }

    private void send(String text) {
        ((EditText) detail.findViewById(R.id.replyInput)).setText(text);
        detail.findViewById(R.id.txtButton).performClick();
    }

    /**
     * The header shows the moment's text, author and single like, and the comments include a
     * seeded one beside the new one.
     */
    @Test
    public void showsTheNotifiedMomentAndMarksTheNotificationRead() {
        open("m1");
        assertEquals("Lily painted a sunflower today.", text(header(), R.id.momentContent));
        assertEquals("Mary Lee", text(header(), R.id.creatorName));
        assertEquals("1", text(header(), R.id.likeCount));
        assertTrue(comments().toString(), comments().containsAll(Arrays.asList("Bo|Beautiful colours!", "Bo|Such bright colours")));
        // Polled, since the notification is marked read after the screen opens.
        waitFor("the notification read", () -> "0".equals(await(l -> UserModel.instance($).reqMsgCount(l)).getMessage()));
    }

    @Test
    public void likesUnlikesCommentsRepliesAndDeletesOwnComment() {
        open("m1");
        // The same like control toggles: one tap raises the count to 2, and the next brings it
        // back to 1.
        header().findViewById(R.id.likeLayout).performClick();
        waitFor("the like", () -> "2".equals(text(header(), R.id.likeCount)));
        header().findViewById(R.id.likeLayout).performClick();
        waitFor("the unlike", () -> "1".equals(text(header(), R.id.likeCount)));

        header().findViewById(R.id.commentLayout).performClick();
        // Commenting on the moment gives the input a plain prompt, while replying to a comment
        // names its author.
        assertEquals("Add a comment", ((EditText) detail.findViewById(R.id.replyInput)).getHint().toString());
        send("Thank you, Bo");
        waitFor("the comment", () -> comments().contains("Anna|Thank you, Bo"));

        tapComment("Bo|Such bright colours");
        assertEquals("Reply Bo:", ((EditText) detail.findViewById(R.id.replyInput)).getHint().toString());
        send("She loves yellow");
        waitFor("the reply", () -> comments().contains("Anna|Reply Bo: She loves yellow"));

        // Tapping one's own comment opens a dialog whose delete button removes it.
        tapComment("Anna|Thank you, Bo");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor("the comment deleted", () -> !comments().contains("Anna|Thank you, Bo"));
    }

    /** Records a voice comment, pausing once, and gives the recording its sound. */
    private File record() throws Exception {
        // The default zone is changed only while the count starts, and the finally block restores
        // it even if the wait fails, so other code sees the usual zone.
        TimeZone zone = TimeZone.getDefault();
        // Half an hour off a whole hour: the recording's count still starts from 00:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            detail.findViewById(R.id.imgButton).performClick();
            waitFor("a second recorded", () -> "00:01".equals(text(detail.findViewById(R.id.backLayout), R.id.recordTime)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The panel shows while recording; the steps are pause, record again to go on, then done.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.backLayout).getVisibility());
        detail.findViewById(R.id.recordPause).performClick();
        detail.findViewById(R.id.recordAudio).performClick();
        detail.findViewById(R.id.doneBtn).performClick();
        // The microphone is a device: the recording gets its sound here. Going on after the
        // pause keeps the one recording.
        File[] recorded = EnvironmentShare.getAudioRecordDir().listFiles((dir, name) -> name.startsWith("record_"));
        assertEquals(1, recorded.length);
        // These bytes become the recording's content, and the voice test later compares the
        // uploaded file against them.
        try (FileOutputStream out = new FileOutputStream(recorded[0])) {
            out.write("#!AMR\n a few seconds of sound".getBytes("UTF-8"));
        }
        return recorded[0];
    }

    @Test
    public void voiceCommentIsUploadedThenPosted() throws Exception {
        open("m1");
        File recording = record();
        byte[] sound = Files.readAllBytes(recording.toPath());
        // A 3000 ms length lets the shadow player prepare and play the recording; its path must
        // match the one the screen plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Taken before the tap and read after it, so the list fills as the screen creates players;
        // index 0 is the first one.
        List<MediaPlayer> players = players();
        detail.findViewById(R.id.playLayout).findViewById(R.id.audioPlay).performClick();
        assertTrue(players.get(0).isPlaying());
        detail.findViewById(R.id.audioPause).performClick();
        assertFalse(players.get(0).isPlaying());

        detail.findViewById(R.id.uploadBtn).performClick();
        // Counted before the new comment arrives, so the new row then sits at index before.
        int before = list.getAdapter().getCount();
        waitFor("the voice comment", () -> {
            // Each poll runs the pending transfers, so the upload can finish and the comment be
            // posted.
            runTransfers();
            return list.getAdapter().getCount() == before + 1;
        });
        Comment voice = (Comment) list.getAdapter().getItem(before);
        // The posted url points under the provider's video folder and has an .m4a name.
        assertTrue(voice.getAudioCommentURL(), voice.getAudioCommentURL().matches(".*/provider/c1/moments/video/.*\\.m4a"));
        assertEquals(View.VISIBLE, row(list, before).findViewById(R.id.audio_anim).getVisibility());
        // The uploaded file holds exactly the bytes written into the recording.
        assertArrayEquals(sound, fetch(voice.getAudioCommentURL()));

        // It plays once the player can read it; a first try that could not is tried again.
        View play = row(list, before).findViewById(R.id.audio_anim);
        playsOnceTheSoundCanBeHad(play, voice.getAudioCommentURL());
    }

    /** A microphone that another app holds: prepare() fails, and start() throws as on a phone. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Static, so it holds for every shadowed recorder and across tests. It is false by
         * default, so prepare and start fail until the resume scenario sets it, and the finally
         * block sets it back.
         */
        private static boolean free;

        @Implementation
        protected void prepare() {
            if (!free) {
                throw new IllegalStateException("microphone busy");
            }
            super.prepare();
        }

        @Implementation
        protected void start() {
            if (!free) {
                throw new IllegalStateException("not prepared");
            }
            super.start();
        }

        /**
         * Before Android 7 a recording is made on the screen and paused; then another app takes
         * the microphone, so the record tap can't go on and the panel stays paused.
         */
        public static void resumeFindsItTakenBeforeAndroid7(View screen) {
            int sdk = Build.VERSION.SDK_INT;
            // SDK_INT is forced to M for the taps and put back in finally, so later code sees the
            // real level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
            free = true;
            try {
                screen.findViewById(R.id.imgButton).performClick();
                screen.findViewById(R.id.recordPause).performClick();
                // The first record and pause succeed; from here on prepare and start throw, so the
                // tap to go on cannot restart the recorder.
                free = false;
                screen.findViewById(R.id.recordAudio).performClick();
            } finally {
                free = false;
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
            // Afterwards the pause button stays hidden and record stays shown: the panel is still
            // paused.
            assertEquals(View.GONE, screen.findViewById(R.id.recordPause).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.recordAudio).getVisibility());
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void withoutItsFolderOrABusyMicrophoneTheTextInputStays() throws Exception {
        open("m1");
        // A file stands where the recordings' folder should be.
        File folder = EnvironmentShare.getAudioRecordDir();
        // File.delete removes only an empty directory, and a plain file then takes its place, so
        // the recordings have nowhere to go.
        assertTrue(folder.delete() && folder.createNewFile());
        detail.findViewById(R.id.imgButton).performClick();
        // The voice panel stays hidden and the text input remains.
        assertEquals(View.GONE, detail.findViewById(R.id.backLayout).getVisibility());

        // The folder is back, but another app holds the microphone.
        assertTrue(folder.delete() && folder.mkdirs());
        detail.findViewById(R.id.imgButton).performClick();
        // With free false by default, the shadow recorder throws and again the panel stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.backLayout).getVisibility());
        BusyMicrophone.resumeFindsItTakenBeforeAndroid7(detail.getWindow().getDecorView());
    }

    /** The audio note of moment m2 (Story time in the garden). */
    private static DataSource momentAudio() {
        // Built the same way as the player's source, so that addException and addMediaInfo apply
        // to that url.
        return DataSource.toDataSource(AppConfig.getBaseUrl() + "/files/seed/rain-song.mp3");
    }

    @Test
    public void audioThatCannotBeLoadedIsNotPlayed() throws Exception {
        open("m2");
        // Loading the moment's audio throws IOException, and the tap must then leave the player
        // unstarted.
        ShadowMediaPlayer.addException(momentAudio(), new IOException("no network"));
        players();
        // The players fail the test on any call in a wrong state, such as start() unprepared.
        header().findViewById(R.id.audioPlay).performClick();
        File recording = record();
        // The recording's player fails as well, so playing it must also be skipped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording.getAbsolutePath()), new IOException("unreadable"));
        detail.findViewById(R.id.playLayout).findViewById(R.id.audioPlay).performClick();
    }

    @Test
    public void leavingStopsTheMomentAudioAndReleasesTheRecorder() {
        open("m2");
        // Long enough that the track is still playing when the screen is torn down.
        ShadowMediaPlayer.addMediaInfo(momentAudio(), new ShadowMediaPlayer.MediaInfo(65000, 0));
        List<MediaPlayer> players = players();
        header().findViewById(R.id.audioPlay).performClick();
        assertTrue(players.get(0).isPlaying());
        detail.findViewById(R.id.imgButton).performClick();
        // Read by reflection from the activity's mediaRecorder field.
        MediaRecorder recorder = ReflectionHelpers.getField(detail, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Pause, stop and destroy run in order; afterwards the player must be at END and the
        // recorder released.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    static byte[] fetch(String url) throws Exception {
        // A plain GET; any status other than 200 fails, with the url in the message.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // transferTo copies the whole body into the buffer.
            in.transferTo(bytes);
        }
        return bytes.toByteArray();
    }
}
