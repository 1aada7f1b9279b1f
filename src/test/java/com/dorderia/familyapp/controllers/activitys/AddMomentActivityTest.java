/*
 * Drives AddMomentActivity end to end against StandInServer. openHome logs on, loads the user's
 * info, launches HomeActivity and waits for the moments timeline to show ten items. Each posting
 * test opens the add screen from the add tab or a message page, picks a child, posts, and checks
 * both the top timeline row and the moment the backend stored. Picker results are handed back by
 * hand with receiveResult. The last test checks that SelectChildInject keeps out avatars meant for
 * a row's earlier child, holding one download open on a local ServerSocket.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.fragments.TabMomentsFragment;
import com.dorderia.familyapp.controllers.injects.SelectChildInject;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.cores.utils.ImageCache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.server.StandInServer;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.sn.main.SNElement;
import com.sn.main.SNManager;
import com.utils.IOHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting a moment from the home screen's add button or in answer to a message, and the posted
 * moment in the timeline.
 */
public class AddMomentActivityTest extends AppTestBase {

    /**
     * Set by openHome, so each test must call it before using home or timeline.
     */
    private HomeActivity home;
    private ListView timeline;

    @After
    public void noPictures() {
        // PictureSelectorActivity reads this property, so it is cleared to keep one test's files
        // out of the next.
        System.clearProperty(PictureSelectorActivity.FILES_PROPERTY);
    }

    private void openHome() {
        SNManager $ = logOn();
        // HomeActivity needs the user's info loaded before it launches.
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", false);
        home = launch(HomeActivity.class, null);
        // The timeline list lives in TabMomentsFragment's view, so it is found through the
        // fragment manager.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMomentsFragment) {
                timeline = f.getView().findViewById(R.id.itemMoment);
            }
        }
        // The seeded backend serves ten moments on the first page.
        waitFor("the timeline", () -> timeline.getAdapter().getCount() == 10);
    }

    private Intent addButton() {
        home.findViewById(R.id.tab_add).performClick();
        // Returns the intent the add tab started, so its result can later be handed back to home.
        return nextStarted(home);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The newest moment of the timeline. */
    private Moment newest() {
        // Position 0 holds the newest moment.
        return (Moment) timeline.getAdapter().getItem(0);
    }

    /** Waits until the timeline's newest moment has the caption, and checks its row shows it. */
    private Moment waitForNewest(String caption) {
        // Polls the adapter's item, then checks that the rendered row shows the same caption.
        waitFor(caption, () -> caption.equals(newest().getMomentCaption()));
        assertEquals(caption, text(row(timeline, 0), R.id.momentContent));
        return newest();
    }

    /** Chooses Lily in the child picker of the screen. */
    private static void chooseLily(AddMomentActivity screen) {
        screen.findViewById(R.id.child_layout).performClick();
        Intent pick = nextStarted(screen);
        SelectChildActivity children = launch(SelectChildActivity.class, pick);
        ListView rows = children.findViewById(R.id.itemChild);
        waitFor("the children", () -> rows.getAdapter().getCount() == 1);
        // Tapping the row selects the child; done then sets the screen's result.
        rows.performItemClick(row(rows, 0), 0, 0);
        children.findViewById(R.id.doneBtn).performClick();
        // The system is not running here, so the picker's result is handed back to the add screen
        // by hand.
        shadowOf(screen).receiveResult(pick, shadowOf(children).getResultCode(), shadowOf(children).getResultIntent());
        assertEquals("Lily", text(screen.getWindow().getDecorView(), R.id.selectChildText));
    }

    private static JsonObject stored(Moment moment) {
        // Reads the moment as the backend stored it, by the id the app received.
        return StandInServer.current().getBackend().getMoment(moment.getMomentId());
    }

    @Test
    public void postsANoteSharedWithTheChildsClass() {
        openHome();
        Intent add = addButton();
        AddMomentActivity screen = launch(AddMomentActivity.class, add);
        chooseLily(screen);
        screen.findViewById(R.id.share_layout).performClick();
        Intent share = nextStarted(screen);
        ShareTeacherActivity classes = launch(ShareTeacherActivity.class, share);
        ListView rows = classes.findViewById(R.id.itemClass);
        waitFor("the classes", () -> rows.getAdapter().getCount() == 1);
        // The seed has one class for the chosen child, and tapping it shares the moment with that
        // class.
        rows.performItemClick(row(rows, 0), 0, 0);
        classes.findViewById(R.id.doneBtn).performClick();
        shadowOf(screen).receiveResult(share, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        String shared = text(screen.getWindow().getDecorView(), R.id.shareClassText);
        // The label may hold more than the class name, so only containment is checked.
        assertTrue(shared, shared.contains("Rabbits"));

        ((EditText) screen.findViewById(R.id.noteText)).setText("We baked bread at home");
        screen.findViewById(R.id.doneBtn).performClick();
        // The screen finishes only after the post is accepted, which marks the end of the request.
        waitFor("the moment posted", screen::isFinishing);
        // Handing the add screen's result to home makes the timeline reload.
        shadowOf(home).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JsonObject stored = stored(waitForNewest("We baked bread at home"));
        // The stored ids are compared as JSON arrays, to the seeded class and child.
        assertEquals("[\"k1\"]", stored.get("classIds").toString());
        assertEquals("[\"pa1\"]", stored.get("paChildIds").toString());
    }

    @Test
    public void postsPhotosThatAreUploadedShownAndDeleted() throws Exception {
        File first = picture("pumpkin.png", "pumpkin picture");
        File second = picture("market.png", "market picture");
        // PictureSelectorActivity takes the files as one property, joined by the path separator.
        System.setProperty(PictureSelectorActivity.FILES_PROPERTY, first + File.pathSeparator + second);
        openHome();
        Intent add = addButton();
        AddMomentActivity screen = launch(AddMomentActivity.class, add);
        chooseLily(screen);
        // The add tile offers photo or video; the photo screen takes the two pictures.
        ViewGroup grid = screen.findViewById(R.id.photoLayout);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        // From the dialog's choice of photo or video, the photo library is picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo_library).performClick();
        // Runs the picture selector and hands its result back to the add screen.
        returnResult(screen, nextStarted(screen));
        // The first grid row now holds the two pictures and the add tile.
        assertEquals(3, ((ViewGroup) grid.getChildAt(0)).getChildCount());

        ((EditText) screen.findViewById(R.id.noteText)).setText("Pumpkins from the market");
        screen.findViewById(R.id.doneBtn).performClick();
        waitFor("the photos posted", () -> {
            // Uploads run only when runTransfers starts their services, so it is called on every
            // poll until the screen finishes.
            runTransfers();
            return screen.isFinishing();
        });
        shadowOf(home).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Moment posted = waitForNewest("Pumpkins from the market");
        ViewGroup photos = row(timeline, 0).findViewById(R.id.photoLayout);
        // The posted row shows the two photos, with no add tile.
        assertEquals(2, ((ViewGroup) photos.getChildAt(0)).getChildCount());
        // The first uploaded URL serves back the bytes of the first picture file.
        assertArrayEquals("pumpkin picture".getBytes("UTF-8"),
                NotificationDetailActivityTest.fetch(posted.getPictureURLArr().getString(0)));

        // Anna deletes her own moment from the timeline.
        row(timeline, 0).findViewById(R.id.moreLayout).performClick();
        // Chooses delete in the row's more dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // The timeline reloads after the delete, so its newest item must change.
        waitFor("the moment gone", () -> !posted.getMomentId().equals(newest().getMomentId()));
        // The backend must no longer hold the moment.
        assertNull(stored(posted));
    }

    private static File picture(String name, String content) throws Exception {
        // Written in the app's cache directory, where the picker can read it.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void answersAMessageWithAMoment() {
        openHome();
        // The message's page asks to post in answer to its task.
        Intent page = new Intent(app(), MessageNewWebActivity.class).putExtra("url", AppConfig.getBaseUrl() + "/files/seed/picnic-list.txt")
                .putExtra("title", "Picnic");
        MessageNewWebActivity message = launch(MessageNewWebActivity.class, page);
        WebView web = (WebView) ((ViewGroup) message.findViewById(R.id.wv_msg)).getChildAt(0);
        // The bridge URL carries masterid and msgid, which must reach the stored moment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jsbridge://9/postMoment?masterid=task-7&msgid=msg-3");
        AddMomentActivity screen = launch(AddMomentActivity.class, nextStarted(message));
        chooseLily(screen);
        ((EditText) screen.findViewById(R.id.noteText)).setText("Our bean sprouts are up");
        screen.findViewById(R.id.doneBtn).performClick();
        waitFor("the moment posted", screen::isFinishing);
        // This path shows a toast, since no screen waits for a result.
        assertTrue(ShadowToast.showedToast("Moment posted"));
        // The Moments tab reloads on the posted event.
        JsonObject stored = stored(waitForNewest("Our bean sprouts are up"));
        assertEquals("task-7", stored.get("masterid").getAsString());
        assertEquals("msg-3", stored.get("msgid").getAsString());
    }

    /**
     * A child that matches no seeded one, carrying only the avatar URL under test.
     */
    private static ChildInfo child(SNManager $, String headerImage) {
        ChildInfo child = new ChildInfo($);
        child.setPaChildId("nobody");
        child.setHeaderImage(headerImage);
        return child;
    }

    /**
     * A reused row drops the avatar of the child it showed before: one still loading from its
     * cached file, and one whose download comes in late.
     */
    @Test
    public void aReusedRowKeepsOutTheAvatarsOfItsEarlierChildren() throws Exception {
        SNManager $ = logOn();
        useCache("en", false);
        SelectChildActivity children = launch(SelectChildActivity.class, null);
        ListView rows = children.findViewById(R.id.itemChild);
        waitFor("the children", () -> rows.getAdapter().getCount() == 1);
        // Real PNG bytes, so the cached file and the late download both decode.
        byte[] png = Files.readAllBytes(pictureFile().toPath());
        String lily = ((ChildInfo) rows.getAdapter().getItem(0)).getHeaderImage();
        // Puts the seeded child's avatar in the image directory under its generated file name, so
        // the row loads it from the file and not over the network.
        Files.write(new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(lily)).toPath(), png);
        View row = row(rows, 0);
        // The row's tag holds its inject, which binds a child's data to the row's views.
        SelectChildInject inject = (SelectChildInject) row.getTag();
        SNElement image = new SNElement(row.findViewById(R.id.child_image));
        // A listening socket that never answers on its own, holding a download open until the test
        // replies.
        try (ServerSocket held = new ServerSocket(0)) {
            // accept gives up after 10 s, so a request that never comes fails the test.
            held.setSoTimeout(10000);
            String url = "http://localhost:" + held.getLocalPort() + "/late.png";
            inject.showChildImage(child($, url), image);
            // The avatar's address came in time, and its download begins.
            new IOHelper(url, image, url, false, 50).SetImageWithAutoRotatation();
            try (Socket download = held.accept()) {
                // The row switches to a different child before the first download is answered, so
                // the late image belongs to an earlier child.
                inject.showChildImage(child($, url + "?other"), image);
                // Reads the request before replying.
                download.getInputStream().read(new byte[8192]);
                // A minimal HTTP response with the PNG's length; Connection: close ends it after
                // the body.
                download.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                download.getOutputStream().write(png);
            }
            // Seeing the image cached shows the late download finished.
            waitFor("the late avatar", () -> ImageCache.get(url) != null);
            // Extra looper time lets any posted image set run before the check.
            settle(500);
        }
        // The image view shows neither the avatar loaded from the file nor the late download.
        assertNull(((ImageView) image.toView()).getDrawable());
    }
}
