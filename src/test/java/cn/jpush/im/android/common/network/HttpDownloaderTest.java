/*
 * Checks HttpDownloader's callbacks against files served by StandInServer. Recorder keeps the last
 * progress, the error code and a success flag, and a starting value of -1 marks a callback that
 * never fired. One seeded file and one missing path are downloaded.
 */
package cn.jpush.im.android.common.network;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.server.StandInServer;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A download reports its progress and success, or the response code of a failure.
 */
public class HttpDownloaderTest extends AppTestBase {

    /**
     * Records only the latest progress, so after a download it holds the final count.
     */
    static class Recorder extends HttpDownloader {
        long progress = -1;
        int error = -1;
        boolean succeeded;

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onError(int responseCode) {
            error = responseCode;
        }

        @Override
        public void onProgress(long progress, long max) {
            this.progress = progress;
        }
    }

    static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(StandInServer.current().getBaseUrl() + path).openConnection();
    }

    @Test
    public void downloadReportsProgressAndSuccessOrTheErrorCode() throws Exception {
        Recorder file = new Recorder();
        file.download(open("/files/seed/picnic-list.txt"));
        assertTrue(file.succeeded);
        assertEquals(-1, file.error);
        // The last progress equals the file's length in characters, which matches its byte count
        // because the text is ASCII.
        assertEquals("Picnic list\n- hat\n- water bottle\n- a small towel\n".length(), file.progress);

        Recorder missing = new Recorder();
        missing.download(open("/files/seed/none.txt"));
        // A missing file reports the server's 404 through onError, and onSuccess is never called.
        assertEquals(404, missing.error);
        assertFalse(missing.succeeded);
    }
}
