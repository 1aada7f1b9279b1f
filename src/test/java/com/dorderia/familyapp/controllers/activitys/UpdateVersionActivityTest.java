/*
 * Checks the module update at start. A newer build of the "messagefa" HTML module is published on
 * the server with a zipped page and a message, so the launch flow must stop at the update screen.
 * Tapping update unpacks the zip into the HTML folder, records build 2 under a shared preference
 * key and goes on to SwithServiceActivity. A second launch then finds nothing newer and leaves the
 * files and build number as they were.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.server.StandInServer;
import com.utils.SharePrefUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The update of the local HTML modules at start: the version check after the bundled
 * modules are unpacked, and the update screen's download.
 */
public class UpdateVersionActivityTest extends AppTestBase {

    @Test
    public void newerModuleOnTheServerIsDownloadedBeforeTheAppGoesOn() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds one entry under the module's folder name, so unpacking places it at
        // messagefa/news.html below the HTML path.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("messagefa/news.html"));
            out.write("news".getBytes(StandardCharsets.UTF_8));
        }
        // Build 2 makes the launch check offer this module; the last argument is the text the
        // update screen shows.
        StandInServer.current().getBackend().publishAppResource("messagefa", 2, zip.toByteArray(), "New message pages");

        Intent next = LaunchActivityTest.launchToNext();
        assertEquals(UpdateVersionActivity.class.getName(), next.getComponent().getClassName());
        final UpdateVersionActivity update = launch(UpdateVersionActivity.class, next);
        assertEquals("New message pages", ((TextView) update.findViewById(R.id.update_version_msg_tv)).getText().toString());
        update.findViewById(R.id.btn_update_rl).performClick();
        // A one-element array lets the lambda keep the intent it found, since a local captured by
        // a lambda must be effectively final.
        final Intent[] after = new Intent[1];
        waitFor("the screen after the update", () -> (after[0] = nextStarted(update)) != null);
        assertEquals(SwithServiceActivity.class.getName(), after[0].getComponent().getClassName());
        assertTrue(update.isFinishing());
        File news = new File(CFFileHelper.getInstance().getHtmlPath(), "messagefa/news.html");
        assertEquals("news", new String(Files.readAllBytes(news.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, SharePrefUtils.getInt(app(), "FA_MESSAGE_MODEL_BUILDID", 0));

        // The next start keeps the downloaded module and offers no update.
        assertEquals(SwithServiceActivity.class.getName(), LaunchActivityTest.launchToNext().getComponent().getClassName());
        assertEquals(2, SharePrefUtils.getInt(app(), "FA_MESSAGE_MODEL_BUILDID", 0));
        assertEquals("news", new String(Files.readAllBytes(news.toPath()), StandardCharsets.UTF_8));
    }
}
