/*
 * Drives BaseActivity.showErrorMsg and checks which toast each error string produces and how often
 * the retry callback runs. The timeout count lives in AppConfig, so the test resets it first. That
 * stops an earlier test from leaving a timeout already counted.
 */
package com.dorderia.familyapp.controllers.activitys;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.utils.MyInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * showErrorMsg: the first timeout retries once and a second one gives up; other errors get their
 * own texts and let the next timeout retry again.
 */
public class BaseActivityTest extends AppTestBase {
    static final String TIMEOUT = "java.net.SocketTimeoutException: Read timed out";

    @Test
    public void timeoutRetriesOnceThenOtherErrorsShowTheirText() {
        final BaseActivity screen = launch(BaseActivity.class, null);
        AppConfig.resetRequestTimes();
        // One-element arrays let the lambdas change the count and refer to the callback itself,
        // because captured locals must be effectively final.
        final int[] retries = new int[1];
        // The retried request times out again.
        final MyInterface[] retry = new MyInterface[1];
        // The retry reports the same timeout again, so the second timeout arrives from inside the
        // first retry and the count stays at 1.
        retry[0] = () -> {
            retries[0]++;
            screen.showErrorMsg(TIMEOUT, retry[0]);
        };
        screen.showErrorMsg(TIMEOUT, retry[0]);
        assertEquals(1, retries[0]);
        assertEquals(screen.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());

        // A refused connection, an empty message and a plain server message each get their own
        // toast, and none of them calls the retry.
        screen.showErrorMsg("Connection to http://127.0.0.1:1 refused", retry[0]);
        assertEquals(screen.getString(R.string.msg_error_unconnect_server), ShadowToast.getTextOfLatestToast());
        screen.showErrorMsg("", retry[0]);
        assertEquals(screen.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
        screen.showErrorMsg("Invalid user name or password", retry[0]);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals(1, retries[0]);

        // The non-timeout errors in between let this fresh timeout be retried again, raising the
        // count to 2.
        screen.showErrorMsg(TIMEOUT, () -> retries[0]++);
        assertEquals(2, retries[0]);
        assertEquals(screen.getString(R.string.msg_error_timeout), ShadowToast.getTextOfLatestToast());
    }
}
