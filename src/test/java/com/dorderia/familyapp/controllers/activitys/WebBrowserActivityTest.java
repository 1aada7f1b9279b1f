/*
 * Checks the in-app browser. Launched with a URL in STRING_EXTRA_URL, it loads that page and sets
 * its title. A call to openUrlInApp on the page's "SN" JavaScript interface starts another
 * WebBrowserActivity, which loads the new URL.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.webkit.WebView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.app.interfaces.IJavaScriptManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An in-app web page, opened by a page's SN.openUrlInApp. */
public class WebBrowserActivityTest extends AppTestBase {

    @Test
    public void aPageOpensAnotherPageInTheApp() {
        String first = AppConfig.getForgotPasswordUrl();
        WebBrowserActivity browser = launch(WebBrowserActivity.class,
                new Intent(app(), WebBrowserActivity.class).putExtra(WebBrowserActivity.STRING_EXTRA_URL, first));
        WebView page = browser.findViewById(R.id.wvMain);
        assertEquals(first, shadowOf(page).getLastLoadedUrl());
        // For the forgot-password URL, the title bar shows the reset_pwd string.
        assertEquals(app().getString(R.string.reset_pwd), browser.navTitleBar.navTitle.getText().toString());

        String next = AppConfig.getBaseUrl() + "/files/seed/picnic-list.txt";
        ((IJavaScriptManager) shadowOf(page).getJavascriptInterface("SN")).openUrlInApp(next);
        // Calling the interface object directly stands for a page script calling SN.openUrlInApp;
        // it must start a new activity rather than load the URL in the same WebView.
        Intent started = nextStarted(browser);
        assertEquals(WebBrowserActivity.class.getName(), started.getComponent().getClassName());
        WebBrowserActivity second = launch(WebBrowserActivity.class, started);
        assertEquals(next, shadowOf((WebView) second.findViewById(R.id.wvMain)).getLastLoadedUrl());
    }
}
