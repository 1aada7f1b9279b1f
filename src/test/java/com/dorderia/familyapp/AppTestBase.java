/*
 * Base for the app's Robolectric tests. Before each class it starts StandInServer on a free port
 * and publishes that address through AppConfig's system property. Before each test it mounts
 * storage, grants permissions and nulls the statics that a new process would lack; after each test
 * it drops the request client singleton. The helpers advance the main looper while polling
 * (waitFor, settle, await), launch activities and follow the intents they start, and drive media
 * players and upload services. They also write picture files for the pickers and the QR scanner.
 */
package com.dorderia.familyapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.server.StandInServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sn.main.SNManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: a fresh stand-in backend per test class (seeded from
 * stubs/server/seed.json) that AppConfig points at, the runtime permissions granted, and helpers
 * that run the main looper while requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The seeded parent account that logOn and the login screen use.
     */
    public static final String PARENT = "anna@example.com";
    public static final String PARENT_PASSWORD = "secret1";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Stops any server a previous test class left running before starting this class's one.
        StandInServer.stop();
        // Port 0 lets the system choose a free port.
        StandInServer server = StandInServer.start(0, "stubs/server/seed.json");
        // Must be set before the app first reads its base URL.
        System.setProperty(AppConfig.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        StandInServer.stop();
    }

    @Before
    public void deviceReady() {
        // Storage is mounted and the runtime permissions are granted, as on a set-up phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Done on every test, because the shadow application is new each time.
        grantPermissions();
    }

    /**
     * Each test starts as a fresh process: the statics that stand for one (the screen SNManager
     * follows, the current cache, user info, message token and class config, and the event bus
     * that an earlier test's screens are registered on) don't carry over from an earlier test,
     * whose application is gone.
     */
    @Before
    public void freshProcess() throws Exception {
        // Pairs of class name and static field. Each field is set to null by reflection.
        String[][] statics = {{"com.sn.main.SNManager", "currentActivity"}, {"com.dorderia.familyapp.models.Cache", "currentCache"},
                {"com.dorderia.familyapp.models.MeInfoModel", "currentMeInfo"},
                {"com.dorderia.familyapp.models.MessageTokenModel", "currentMessageTokenModel"},
                {"com.dorderia.familyapp.models.ClassConfigList", "currentClassConfigList"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"}};
        for (String[] s : statics) {
            java.lang.reflect.Field field = Class.forName(s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            // Static fields take null as the target object.
            field.set(null, null);
        }
    }

    /**
     * The request layer keeps its client in a static with the interceptor of the application it
     * was made for; dropping it after each test lets the next test's application make its own.
     */
    @After
    public void dropRequestClient() throws Exception {
        // Clearing mInstance makes the next getInstance build a client for the new application.
        java.lang.reflect.Field field = Class.forName("net.RetrofitUtils").getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, 15 s at most. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is wall time, because requests are answered by real threads.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // Advances the paused main looper 100 ms of simulated time, running tasks due by
                // then; background threads get real time through the sleep below.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Boolean.TRUE.equals treats a null result as not yet true.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or the sleep fails the test, named by what.
            throw new AssertionError(what, e);
        }
        // Reached only when the deadline passes without the condition holding.
        assertTrue("timed out waiting for " + what, false);
    }

    /** The players made from now on, which report any call in a wrong state. */
    protected static List<MediaPlayer> players() {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // The create listener is global to ShadowMediaPlayer, so a later call replaces it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // ASSERT makes a call in a wrong player state fail the test instead of passing
            // silently.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        return players;
    }

    protected static ShadowMediaPlayer.State state(MediaPlayer player) {
        return ((ShadowMediaPlayer) Shadow.extract(player)).getState();
    }

    /**
     * Taps play while the sound at url can't be had yet, then once it can: the first try's player
     * is released, and the second plays. Gives the players the taps made.
     */
    protected static List<MediaPlayer> playsOnceTheSoundCanBeHad(View play, String url) {
        // Copy-on-write lists, because players may be created on worker threads while the test
        // thread reads them.
        List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        List<Thread> makers = new CopyOnWriteArrayList<Thread>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            makers.add(Thread.currentThread());
        });
        play.performClick();
        // Waits for the creating thread to end, so its failure handling has finished before the
        // state is checked.
        waitFor("the first try", () -> players.size() == 1 && !makers.get(0).isAlive());
        // Runs anything that thread posted to the main looper, such as a release.
        shadowOf(Looper.getMainLooper()).idle();
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, state(players.get(0)));
        // Registers media of 600000 ms for the url, so the second player can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        play.performClick();
        waitFor("the sound", () -> players.size() == 2 && players.get(1).isPlaying());
        return players;
    }

    /** Runs the main looper for the given time, letting requests and delayed tasks finish. */
    protected static void settle(long millis) {
        // Unlike waitFor, this always runs the full time and never fails.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without an error.
                return;
            }
        }
    }

    /** Makes a request through the app's own model and waits for its one callback. */
    protected static AsyncManagerResult await(Request request) {
        // A one-element box lets the listener lambda hand back its result.
        final AsyncManagerResult[] box = new AsyncManagerResult[1];
        request.send(result -> box[0] = result);
        waitFor("request answered", () -> box[0] != null);
        return box[0];
    }

    /**
     * A single-method interface, so a call can pass its request as a lambda over the listener.
     */
    public interface Request {
        void send(com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener listener);
    }

    /** Logs the seeded parent on through UserModel, as LoginActivity does. */
    protected static SNManager logOn() {
        SNManager $ = new SNManager(app());
        // logon's first argument is passed as the string "0", and the listener receives the one
        // result.
        AsyncManagerResult result = await(l -> UserModel.instance($).logon("0", PARENT, PARENT_PASSWORD, l));
        // The result's message becomes the failure text.
        assertTrue(result.getMessage(), result.isSuccess());
        return $;
    }

    /** Starts an activity the way the app does and returns it once created, started and resumed. */
    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create and resume, and makes the activity visible.
        return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity from) {
        // The activity's own record is checked first, then the application's, since an intent may
        // be started from either context.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Sets and stores the app's current cache as the launcher and server screens do (the current
     * cache is one object for the whole process, kept from an earlier test when there is one).
     */
    protected static Cache useCache(String language, Boolean isCN) {
        SNManager $ = new SNManager(app());
        // Reuses the current cache when one exists, so settings kept by an earlier test are
        // changed, not replaced.
        Cache cache = Cache.instance($).getCurrentCache();
        if (cache == null) {
            // With no current cache, a new Cache is stored first so that the instance read back is
            // the stored one.
            ManagerFactory.instance($).createAppPropManager().setCurrentCache(new Cache($));
            cache = Cache.instance($).getCurrentCache();
        }
        cache.setLanguage(language);
        cache.setIsCN(isCN);
        // Stored again, so the language and region changes are saved.
        ManagerFactory.instance($).createAppPropManager().setCurrentCache(cache);
        return cache;
    }

    /**
     * Runs the screen that from started for a result (a picker or scanner stand-in) and hands its
     * result back to from, as the system does.
     */
    protected static void returnResult(Activity from, Intent started) throws Exception {
        // The screen's class is taken from the started intent's component, and the same intent is
        // passed so it sees its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // The code and data come from the screen's own setResult.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The row of a list at the position, as its adapter makes it. */
    protected static View row(AbsListView list, int position) {
        // A new row is built with no view to reuse, so it shows only this position's data.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Runs the upload services the app started (Robolectric only records started services), so
     * that TransferUtility uploads go on to the stand-in server; call it while waiting.
     */
    protected static void runTransfers() {
        // Drains the queue of started services; any service that is not TransferService is
        // dropped.
        for (Intent start; (start = shadowOf(app()).getNextStartedService()) != null; ) {
            if (TransferService.class.getName().equals(start.getComponent().getClassName())) {
                // Runs the service's onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(TransferService.class, start).create().startCommand(0, 1);
            }
        }
    }

    /** A small picture file, as a photo library would hold it. */
    protected static File pictureFile() throws Exception {
        // A 40 by 40 RGB image, with one pixel set so the picture is not a single colour.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xE86A92);
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A picture file of the QR code holding the text, as the scanner stand-in reads it. */
    protected static File qrPictureFile(String text) throws Exception {
        // Encodes the text as a 200 by 200 module matrix, one module per pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules become black and the rest white, as a scanner expects.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
