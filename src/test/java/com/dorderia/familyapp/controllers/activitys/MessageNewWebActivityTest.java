package com.dorderia.familyapp.controllers.activitys;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message's linked page (MessageNewWebActivity) and its bridges, among them the floating audio
 * player of MainApplication.
 */
public class MessageNewWebActivityTest extends AppTestBase {

    private static final String AUDIO = "/files/seed/rain-song.mp3";

    /**
     * The title travels form-encoded, with a plus for its space; the first test expects it shown
     * as "Picnic day".
     */
    private MessageNewWebActivity open(String url) {
        logOn();
        useCache("en", false);
        Intent intent = new Intent(app(), MessageNewWebActivity.class).putExtra("url", url).putExtra("title", "Picnic+day");
        return launch(MessageNewWebActivity.class, intent);
    }

    /**
     * The view under wv_msg is a container whose first child is the platform WebView, which the
     * shadow calls need; the cast fails if that layout changes.
     */
    static WebView inner(View x5) {
        return (WebView) ((ViewGroup) x5).getChildAt(0);
    }

    /**
     * Hands the address to the page's WebViewClient as a navigation would; the returned flag is
     * ignored here.
     */
    private static void bridge(WebView page, String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void linkedPageGetsTheTokenOpensItsLinksAndCloses() {
        String url = AppConfig.getBaseUrl() + "/files/seed/picnic-list.txt";
        MessageNewWebActivity activity = open(url);
        assertEquals("Picnic day", ((TextView) activity.findViewById(R.id.tv_msg_title)).getText().toString());
        WebView page = inner(activity.findViewById(R.id.wv_msg));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        String token = UserModel.instance(new SNManager(app())).getCurrentUser().getAccessCode();
        // True means the client consumed the address instead of loading it; getUser answers with
        // evaluated script whose JSON carries the access code as token.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jsbridge://1/getUser"));
        String user = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(user, user.contains("\"token\":\"" + token + "\""));
        // Finishing a page of the base url pushes the token in through a javascript: url.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:getToken('" + token + "')", shadowOf(page).getLastLoadedUrl());

        // A page of another site, reached from the linked one, gets neither the token nor the user.
        String other = "http://127.0.0.2:1/page.html";
        page.loadUrl(other);
        bridge(page, "jsbridge://4/getUser");
        // Unchanged since the first getUser: nothing was evaluated for the foreign page, and below
        // only the language reaches it.
        assertEquals(user, shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getWebViewClient().onPageFinished(page, other);
        assertEquals("javascript:getLanguage('en')", shadowOf(page).getLastLoadedUrl());

        String link = AppConfig.getBaseUrl() + "/files/seed/picnic.png";
        bridge(page, "jsbridge://2/openExternalLink?title=Picnic&url=" + link);
        // openExternalLink starts the H5 detail screen; launching it from the captured intent
        // shows that it loads the link's url.
        Intent next = nextStarted(activity);
        assertEquals(MessageDetailLinkH5Activity.class.getName(), next.getComponent().getClassName());
        MessageDetailLinkH5Activity detail = launch(MessageDetailLinkH5Activity.class, next);
        assertEquals(link, shadowOf(inner(detail.findViewById(R.id.wv_msg))).getLastLoadedUrl());

        bridge(page, "jsbridge://3/closeWebView");
        assertTrue(activity.isFinishing());
    }

    /**
     * Both values are URL-encoded so that an '&' or '=' inside them cannot split the bridge query.
     */
    private static void openAudio(MessageNewWebActivity activity, String audio, String name) throws Exception {
        bridge(inner(activity.findViewById(R.id.wv_msg)), "jsbridge://5/openAudio?url=" + URLEncoder.encode(audio, "UTF-8")
                + "&audioName=" + URLEncoder.encode(name, "UTF-8"));
    }

    /** A second track started while the first one's countdown runs has its own time, to the end. */
    @Test
    public void openAudioPlaysInTheFloatingPlayerUntilClosed() throws Exception {
        // Lets the floating player be added as an overlay window; when refused, the screen asks
        // for the permission instead, as the last test shows.
        ShadowSettings.setCanDrawOverlays(true);
        String chirp = AppConfig.getBaseUrl() + "/files/seed/chirp.mp3";
        String audio = AppConfig.getBaseUrl() + AUDIO;
        // Lengths of 2000 and 65000 ms show after the slash of the time label as 00:02 and 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chirp), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MessageNewWebActivity activity = open(AppConfig.getBaseUrl() + "/files/seed/picnic-list.txt");
        openAudio(activity, chirp, "Chirp");
        waitFor("the chirp", () -> player() != null && text(player(), R.id.mTextTime).endsWith("/00:02"));
        // Started while the short track's countdown still runs, which the wait above makes sure
        // of.
        openAudio(activity, audio, "Rain song");

        waitFor("the player", () -> player() != null && "Rain song".equals(text(player(), R.id.mTextName)));
        // An elapsed 00:03 or more is past the short track's whole 2 s, so the second track's
        // clock was not stopped when the first one's time ran out.
        waitFor("the playing time", () -> text(player(), R.id.mTextTime).matches("00:0[3-9]/01:05"));
        player().findViewById(R.id.mRltClose).performClick();
        assertNull(player());
    }

    @Test
    public void openAudioWithoutTheOverlayPermissionAsksForIt() {
        // With overlays refused, the bridge call opens the system overlay settings for this
        // package and leaves the page open.
        ShadowSettings.setCanDrawOverlays(false);
        MessageNewWebActivity activity = open(AppConfig.getBaseUrl() + "/files/seed/picnic-list.txt");
        bridge(inner(activity.findViewById(R.id.wv_msg)), "jsbridge://5/openAudio?url=x.mp3&audioName=x");
        Intent next = nextStarted(activity);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + app().getPackageName(), next.getDataString());
        assertFalse(activity.isFinishing());
    }

    /** The floating window's view, when one is on the screen. */
    private static View player() {
        // Takes the first window view that holds the name label; null when there is none, which
        // the waits and the final assertNull rely on.
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (v.findViewById(R.id.mTextName) != null) {
                return v;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
