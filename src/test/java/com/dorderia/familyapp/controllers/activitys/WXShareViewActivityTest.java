/*
 * Tests sharing a moment to WeChat. From the moment's detail, the share board opens the share
 * screen, which loads the share page from the server and records the share in the backend. The
 * page's HTML reaches the screen through the "java_obj" JavaScript interface. Confirming saves
 * that HTML as FAindex.html, uploads it, and hands it to the share SDK, which answers with a toast
 * when the WeChat client is missing. Without share data, confirming writes nothing and the screen
 * stays open.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.NotificationModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.server.StandInServer;
import com.sn.main.SNManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a moment to WeChat from its detail: the share page's data, the page saved and uploaded,
 * then handed to the share SDK.
 */
public class WXShareViewActivityTest extends AppTestBase {

    @Test
    public void sharePageIsLoadedSavedAndUploaded() throws Exception {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        useCache("en", true);
        // Only the moment id is set; the detail screen fetches the rest of the moment by it.
        NotificationModel about = new NotificationModel($);
        about.setMomentId("m1");
        NotificationDetailActivity detail = launch(NotificationDetailActivity.class,
                new Intent(app(), NotificationDetailActivity.class).putExtra("moment_info", about).putExtra("comment_id", ""));
        ListView list = detail.findViewById(R.id.itemDetail);
        // Row 0 of the adapter is the moment's header; building it directly gives a view to
        // search, and its share button becomes visible once the moment has loaded.
        View header = list.getAdapter().getView(0, null, list);
        waitFor("the moment", () -> header.findViewById(R.id.btn_community).getVisibility() == View.VISIBLE);
        // The share board: WeChat, WeChat Moments, Cancel.
        header.findViewById(R.id.btn_community).performClick();
        // The board's buttons are children of the first view in the dialog's content, in the order
        // listed above, so child 0 is WeChat.
        ViewGroup board = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        board.getChildAt(0).performClick();

        WXShareViewActivity share = launch(WXShareViewActivity.class, nextStarted(detail));
        WebView page = (WebView) ((ViewGroup) share.findViewById(R.id.wv_share)).getChildAt(0);
        // The share page URL carries the moment id, the cached language and an app id as query
        // parameters.
        String shareUrl = StandInServer.current().getBaseUrl() + "/share/page?momentId=m1&language=en&appId=YOUR_APP_ID";
        waitFor("the share page", () -> shareUrl.equals(shadowOf(page).getLastLoadedUrl()));
        // Loading the page also adds a "shares" field to the moment in the backend.
        waitFor("the share counted", () -> StandInServer.current().getBackend().getMoment("m1").has("shares"));

        // The page hands its HTML to the screen, which saves it and uploads it before sharing.
        ((WXShareViewActivity.InJavaScriptLocalObj) shadowOf(page).getJavascriptInterface("java_obj"))
                .showSource("<p>Lily painted a sunflower today.</p>");
        // Confirming only goes on once the HTML has been received; the second test shows what
        // happens without share data.
        share.findViewById(R.id.btn_ok).performClick();
        waitFor("the share handed on", () -> {
            // runTransfers is called on every check, so the upload is driven forward each time the
            // condition is tested.
            runTransfers();
            return share.isFinishing();
        });
        File saved = new File(Environment.getExternalStorageDirectory(), "SampleApp/html/FAindex.html");
        assertEquals("<p>Lily painted a sunflower today.</p>", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // The share SDK stand-in has no WeChat client to hand the page to.
        assertEquals("The WeChat client is not available on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithoutTheShareDataDoesNothing() {
        logOn();
        useCache("en", true);
        WXShareViewActivity share = launch(WXShareViewActivity.class, new Intent(app(), WXShareViewActivity.class)
                .putExtra("momentId", "gone").putExtra("userId", "u1").putExtra("share", SHARE_MEDIA.WEIXIN));
        // The share data of a moment that is gone never comes, before the reply or after it.
        share.findViewById(R.id.btn_ok).performClick();
        // Both checks run right after the click, with no wait, so they hold at once: no file is
        // written and the screen stays open.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SampleApp/html/FAindex.html").exists());
        assertFalse(share.isFinishing());
    }
}
