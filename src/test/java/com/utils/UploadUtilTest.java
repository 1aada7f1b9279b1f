/*
 * Uploads small files written to the app cache directory through UploadUtil, then fetches each
 * returned URL over plain HTTP to compare the bytes. signedIn logs on, loads the user's details
 * and stores a non-CN cache before any upload. upload polls until its single callback fires,
 * running pending transfers on each poll so the uploads make progress inside the test.
 */
package com.utils;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pictures go up through the AWS SDK's TransferUtility to the S3 endpoint of AppConfig, and the
 * URLs UploadUtil hands back serve the same bytes.
 */
public class UploadUtilTest extends AppTestBase {

    static File picture(String name, byte[] data) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer fails with the URL as the assertion message, so a missing object is
        // reported by name.
        assertEquals(url, 200, connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** Signs the seeded parent on; the object keys name the customer of the signed-in user, the region follows the server choice. */
    private static SNManager signedIn() {
        SNManager $ = logOn();
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        // Reuses the stored cache when one exists, so its other settings are kept and only the CN
        // flag changes.
        Cache cache = Cache.instance($).isExistCache() ? Cache.instance($).getCurrentCache() : new Cache($);
        cache.setIsCN(false);
        // Storing the cache through the prop manager makes the change visible to code that reads
        // the current cache later from the same SNManager.
        ManagerFactory.instance($).createAppPropManager().setCurrentCache(cache);
        return $;
    }

    /** Waits for the one answer of an upload, running the transfers the app started. */
    private static AsyncManagerResult upload(UploadUtil uploads, File... pictures) {
        final AsyncManagerResult[] box = new AsyncManagerResult[1];
        // The listener only stores the result. A successful result's message holds the URLs joined
        // by commas, which the test splits.
        uploads.uploadOriginalImageImage(Arrays.asList(pictures), result -> box[0] = result);
        waitFor("uploads done", () -> {
            runTransfers();
            return box[0] != null;
        });
        return box[0];
    }

    @Test
    public void uploadedPicturesAreServedAtTheReturnedUrls() throws Exception {
        UploadUtil uploads = UploadUtil.instance(signedIn());
        byte[] first = "first picture".getBytes("UTF-8");
        byte[] second = "second picture".getBytes("UTF-8");
        // Two pictures give two URLs in upload order. The first sits under the c1 customer path
        // and ends in 0.jpg.
        String[] urls = upload(uploads, picture("a.jpg", first), picture("b.jpg", second)).getMessage().split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[0], urls[0].contains("/provider/c1/moments/images/") && urls[0].endsWith("0.jpg"));
        assertArrayEquals(first, fetch(urls[0]));
        assertArrayEquals(second, fetch(urls[1]));

        // The same uploader takes a second batch from its first picture.
        byte[] third = "third picture".getBytes("UTF-8");
        urls = upload(uploads, picture("c.jpg", third)).getMessage().split(",");
        assertEquals(1, urls.length);
        assertArrayEquals(third, fetch(urls[0]));
    }

    /** With the storage out of reach the upload answers with an error. */
    @Test
    public void aFailedUploadIsReported() throws Exception {
        SNManager $ = signedIn();
        String base = System.getProperty(AppConfig.BASE_URL_PROPERTY);
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with no listener, so requests
        // to it are normally refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(AppConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + closedPort);
        AsyncManagerResult result;
        try {
            result = upload(UploadUtil.instance($), picture("d.jpg", "a picture".getBytes("UTF-8")));
        } finally {
            // Restored in finally, so a timeout inside upload still puts the base URL back for
            // later tests.
            System.setProperty(AppConfig.BASE_URL_PROPERTY, base);
        }
        assertFalse(result.isSuccess());
    }
}
