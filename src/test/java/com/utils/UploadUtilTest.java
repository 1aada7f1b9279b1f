package com.utils;

import android.content.Intent;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.sn.main.SNManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void uploadedPicturesAreServedAtTheReturnedUrls() throws Exception {
        SNManager $ = logOn();
        // The object keys name the customer of the signed-in user; the region follows the server choice.
        assertTrue(await(l -> UserModel.instance($).reqMeInfo(l)).isSuccess());
        Cache cache = Cache.instance($).isExistCache() ? Cache.instance($).getCurrentCache() : new Cache($);
        cache.setIsCN(false);
        ManagerFactory.instance($).createAppPropManager().setCurrentCache(cache);

        byte[] first = "first picture".getBytes("UTF-8");
        byte[] second = "second picture".getBytes("UTF-8");
        final AsyncManagerResult[] box = new AsyncManagerResult[1];
        UploadUtil.instance($).uploadOriginalImageImage(Arrays.asList(picture("a.jpg", first), picture("b.jpg", second)),
                result -> box[0] = result);
        // Robolectric records started services; each transfer runs in a TransferService built here.
        waitFor("uploads done", () -> {
            Intent start = shadowOf(app()).getNextStartedService();
            if (start != null) {
                Robolectric.buildService(TransferService.class, start).create().startCommand(0, 1);
            }
            return box[0] != null;
        });

        String[] urls = box[0].getMessage().split(",");
        assertEquals(2, urls.length);
        assertTrue(urls[0], urls[0].contains("/provider/c1/moments/images/") && urls[0].endsWith("0.jpg"));
        assertArrayEquals(first, fetch(urls[0]));
        assertArrayEquals(second, fetch(urls[1]));
    }
}
