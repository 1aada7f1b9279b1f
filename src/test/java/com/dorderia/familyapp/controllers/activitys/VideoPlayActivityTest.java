/*
 * Tests the video screen with Robolectric's ShadowMediaPlayer. Each test registers media info for
 * the video URL so the player can prepare it, and captures the created MediaPlayer through a
 * create listener to check its state. The first test plays a 3-second video to its end and expects
 * position 0 with the control showing "Play". It then plays again, saves the server's file into
 * the camera folder and checks that a second save is refused. The second test pauses and resumes
 * the activity, and expects a new player that goes on from where the first stopped.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A moment's video: it plays, rewinds at its end, plays again on a tap, and is saved to the
 * camera folder once.
 */
public class VideoPlayActivityTest extends AppTestBase {

    @Test
    public void videoPlaysRewindsAtTheEndAndIsSavedOnce() throws Exception {
        // The bytes are plain text; only byte equality with the saved file is checked.
        byte[] video = "a short video of the garden".getBytes("UTF-8");
        StandInServer.current().getBackend().getFiles().put("/familyapp-media/provider/c1/moments/video/garden.mp4", video, "video/mp4");
        // The played URL and the backend path must name the same file for the download below to
        // receive these bytes.
        String url = AppConfig.getASWResultUrl() + "provider/c1/moments/video/garden.mp4";
        // MediaInfo(3000, 0) is a 3000 ms duration with no preparation delay, so the video ends
        // soon after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The listener runs for every MediaPlayer created, so player[0] always holds the latest
        // one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);

        VideoPlayActivity screen = launch(VideoPlayActivity.class, new Intent(app(), VideoPlayActivity.class).putExtra("path", url));
        waitFor("playing", () -> player[0] != null && player[0].isPlaying());
        // The control is found by its text: playPause walks the player view for a TextView reading
        // exactly Play or Pause.
        TextView playPause = playPause(screen.findViewById(R.id.player_view));
        waitFor("the end of the video", () -> !player[0].isPlaying() && "Play".equals(playPause.getText().toString()));
        // At the end the screen rewinds, so the position is 0 rather than 3000.
        assertEquals(0, player[0].getCurrentPosition());
        playPause.performClick();
        waitFor("playing again", () -> player[0].isPlaying());

        screen.findViewById(R.id.download_iv).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/garden.mp4");
        // Saving writes into DCIM/Camera under external storage, using the URL's file name.
        waitFor("the video saved", saved::exists);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        // The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast is what tells the gallery about the new
        // file.
        waitFor("the gallery told", () -> shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        screen.findViewById(R.id.download_iv).performClick();
        // A second tap finds the file already present and only shows the Chinese already-exists
        // toast.
        assertEquals("视频已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedVideoGoesOnWhereItStopped() {
        String url = AppConfig.getASWResultUrl() + "provider/c1/moments/video/long.mp4";
        // A 60000 ms duration keeps the video playing well past the five seconds advanced below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app(), VideoPlayActivity.class).putExtra("path", url)).setup();
        waitFor("playing", () -> player[0] != null && player[0].isPlaying());
        // Advancing the main looper clock by five seconds moves the shadow player's position
        // forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        MediaPlayer first = player[0];
        // Pausing and resuming leads to a new player, so the wait requires a different instance
        // that is playing.
        screen.pause().resume();
        waitFor("playing again", () -> player[0] != first && player[0].isPlaying());
        // A position of at least 5000 ms shows the new player picked up where the first had got to
        // instead of starting at 0.
        assertTrue(String.valueOf(player[0].getCurrentPosition()), player[0].getCurrentPosition() >= 5000);
    }

    /** The play/pause button of the player's controls. */
    private static TextView playPause(View view) {
        // Depth-first search that returns the first TextView whose whole text matches Play or
        // Pause, or null when no view does.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("Play|Pause")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = playPause(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
