/*
 * Tests the document reader for attachments. Each test builds an Attachment with a name, size and
 * server URL, passes it as the "attachment" extra, and reads back what the reader shows by joining
 * every TextView's text under its root. Downloads land in a DordeRia folder under external
 * storage. Each is named from the URL's file name, the md5 of the whole URL and the extension, so
 * two files of the same name at different paths get separate files. The second test writes such a
 * file first and registers a PDF viewer with the package manager, so the reader opens the file
 * directly and the open action has an app to match.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.server.StandInServer;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A document attachment: downloaded into the app folder once, then shown in the reader, shared
 * or opened in another app.
 */
public class ReadFileActivityTest extends AppTestBase {

    private static ReadFileActivity open(String path, String name) {
        // The English cache is set before every launch; the SNManager is a fresh one on the
        // application context.
        useCache("en", false);
        Attachment attachment = new Attachment(new SNManager(app()));
        attachment.setName(name);
        attachment.setSize("1 KB");
        attachment.setUrl(AppConfig.getBaseUrl() + path);
        return launch(ReadFileActivity.class, new Intent(app(), ReadFileActivity.class).putExtra("attachment", attachment));
    }

    /** The texts the reader shows. */
    private static String shown(View view) {
        // A TextView gives its own text and is not searched further; any other view gives the
        // concatenation of its children's texts, depth first in child order.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // The instanceof check in the loop condition makes a view that is neither text nor group
        // yield an empty string, so a root with no text shows as "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static File inAppFolder(String name) {
        // Both the download check and the file written ahead in the second test rely on this one
        // folder path.
        return new File(Environment.getExternalStorageDirectory(), "DordeRia/" + name);
    }

    @Test
    public void attachmentIsDownloadedAndShownInTheReader() {
        ReadFileActivity reader = open("/files/seed/picnic-list.txt", "Picnic list");
        assertEquals("Picnic list", ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        waitFor("the document", () -> shown(reader.findViewById(R.id.rl_root)).contains("- water bottle"));
        // Example: the URL ending "/files/seed/picnic-list.txt" gives "picnic-list-", then the md5
        // of the full URL, then ".txt"; the attachment's display name plays no part in it.
        assertTrue(inAppFolder("picnic-list-" + ReadFileActivity.md5(AppConfig.getBaseUrl() + "/files/seed/picnic-list.txt") + ".txt").isFile());

        // A file of the same name in another folder is a download of its own.
        StandInServer.current().getBackend().getFiles().put("/files/notes/picnic-list.txt", "- sun hat".getBytes(), null);
        // Putting the file into the backend's file map at a new path is what lets this second URL
        // be fetched; the null is passed where a content type goes.
        ReadFileActivity other = open("/files/notes/picnic-list.txt", "Picnic list");
        waitFor("the other document", () -> shown(other.findViewById(R.id.rl_root)).contains("- sun hat"));

        // One the server hasn't got is told, and no empty reader is shown.
        ReadFileActivity missing = open("/files/notes/lost.txt", "Lost");
        // The reader signals the missing file with the msg_error_network toast, and its root must
        // hold no text at all.
        waitFor("the message", () -> app().getString(R.string.msg_error_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", shown(missing.findViewById(R.id.rl_root)));
    }

    /** A file already in the app folder is opened as it is; "open in other app" hands it to a viewer. */
    @Test
    public void aSavedDocumentOpensWithoutDownloadingAndInAnotherApp() throws Exception {
        File saved = inAppFolder("menu-" + ReadFileActivity.md5(AppConfig.getBaseUrl() + "/files/docs/menu.pdf") + ".pdf");
        // The folder must exist before FileOutputStream can create the file in it.
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write("%PDF-1.4 lunch menu".getBytes("UTF-8"));
        }
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.ViewerActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        ReadFileActivity reader = open("/files/docs/menu.pdf", "Lunch menu");
        // The shown text starts with the saved file's name, which proves the reader used the local
        // file; no wait is needed because nothing is fetched.
        assertTrue(shown(reader.findViewById(R.id.rl_root)).startsWith(saved.getName()));

        reader.findViewById(R.id.share_menu).performClick();
        // In the share sheet, the open-in-another-app action is the view with id btn_camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        settle(100);
        Intent chooser = nextStarted(reader);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual view intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://" + app().getPackageName() + ".provider/external/DordeRia/" + saved.getName(), view.getDataString());
    }
}
