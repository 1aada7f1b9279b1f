package com.dorderia.familyapp.controllers.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.MessageNewWebActivity;
import com.dorderia.familyapp.controllers.activitys.PhotosBrowserActivity;
import com.dorderia.familyapp.controllers.activitys.ReadFileActivity;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 message centre of the Messages tab and the bridges its page calls (jsbridge://id/name).
 */
public class TabMessageNewFragmentTest extends AppTestBase {

    /**
     * Set by page(); the tests read started intents from it.
     */
    private HomeActivity home;

    /** The page of the tab: the system web view inside the X5 stand-in. */
    private WebView page() {
        logOn();
        useCache("en", false);
        home = launch(HomeActivity.class, null);
        ((ViewGroup) home.findViewById(R.id.tabBar)).getChildAt(1).performClick();
        settle(300);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMessageNewFragment) {
                // The R.id.webview view is a container, and its first child is the
                // android.webkit.WebView that the shadow can inspect.
                return (WebView) ((ViewGroup) f.getView().findViewById(R.id.webview)).getChildAt(0);
            }
        }
        // Reached only when no TabMessageNewFragment is attached after settling.
        throw new AssertionError("no message centre tab");
    }

    private static void bridge(WebView page, String url) {
        // Calls the client directly; its return value, whether the URL was handled, is ignored
        // here.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void messageCentreAnswersGetUserAndOpensALinkedPage() throws Exception {
        WebView page = page();
        // The page must be a local file ending in messagefa/index.html; the loaded URL doubles as
        // the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches("file:///.*/messagefa/index\\.html"));

        bridge(page, "jsbridge://7/getUser");
        String token = UserModel.instance(new SNManager(app())).getCurrentUser().getAccessCode();
        // Callback id 7 from the URL comes back as callbackId:7. The token must be the current
        // user's access code, and because the whole string is compared, the fields must appear in
        // exactly this order: token, user_id, language, env.
        assertEquals("javascript:JSBridge.receiveMessage({bridgeName:'getUser',data:{\"token\":\"" + token
                + "\",\"user_id\":\"u1\",\"language\":\"en\",\"env\":\"usprod\"},callbackId:7})",
                shadowOf(page).getLastEvaluatedJavascript());

        String link = AppConfig.getBaseUrl() + "/files/seed/picnic.png";
        bridge(page, "jsbridge://8/openExternalLink?title=" + URLEncoder.encode("Picnic day", "UTF-8") + "&url=" + link);
        Intent next = nextStarted(home);
        assertEquals(MessageNewWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("url"));
        // URLEncoder turns the space into a plus, and the extra keeps "Picnic+day", so the bridge
        // passes the title query value on without turning the plus back into a space.
        assertEquals("Picnic+day", next.getStringExtra("title"));
    }

    /** readFile opens images in the photo viewer and anything else, as an attachment, in the reader. */
    @Test
    public void readFileChoosesTheViewerByTheFileType() throws Exception {
        WebView page = page();
        String image = AppConfig.getBaseUrl() + "/files/seed/picnic.png";
        bridge(page, "jsbridge://3/readFile?url=" + URLEncoder.encode(image, "UTF-8") + "&name=picnic.png");
        Intent photo = nextStarted(home);
        assertEquals(PhotosBrowserActivity.class.getName(), photo.getComponent().getClassName());
        // Here the url parameter was encoded, and the extra equals the original, so this value
        // arrives decoded.
        assertEquals(image, photo.getStringExtra("url"));

        String doc = AppConfig.getBaseUrl() + "/files/plans/week plan.docx";
        bridge(page, "jsbridge://4/readFile?url=" + URLEncoder.encode(doc, "UTF-8") + "&name=" + URLEncoder.encode("Week plan", "UTF-8"));
        Intent reader = nextStarted(home);
        assertEquals(ReadFileActivity.class.getName(), reader.getComponent().getClassName());
        Attachment attachment = (Attachment) reader.getSerializableExtra("attachment");
        assertEquals(doc, attachment.getUrl());
        assertEquals("Week plan", attachment.getName());
        // The type comes from the URL's extension, docx, even though the name "Week plan" has
        // none; the space in the path also survives the round trip.
        assertEquals("docx", attachment.getType());

        // A spreadsheet in a documents folder is still a spreadsheet.
        String sheet = AppConfig.getBaseUrl() + "/files/documents/menu.xlsx";
        bridge(page, "jsbridge://5/readFile?url=" + URLEncoder.encode(sheet, "UTF-8") + "&name=menu");
        // The name is just "menu", so xlsx can only come from the URL's extension and not from the
        // folder name.
        assertEquals("xlsx", ((Attachment) nextStarted(home).getSerializableExtra("attachment")).getType());
    }
}
