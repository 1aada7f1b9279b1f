/*
 * Tests ImageBrowserActivity, which receives a list of image URLs in the "urls" extra and shows
 * them in a ViewPager with an "n/m" counter. Tests wait until the adapter holds both pages. One
 * test drags to the second page and drives the pager's settling scroll by hand; the other shows
 * that a failed image still leaves both pages and a hidden progress bar.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Paging through image URLs with an "n/m" counter. */
public class ImageBrowserActivityTest extends AppTestBase {

    @Test
    public void imagesArePagedWithACounter() {
        // Both URLs point at the test server's files, so loading goes over the same base URL the
        // app uses.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(AppConfig.getBaseUrl() + "/files/seed/picnic.png",
                AppConfig.getBaseUrl() + "/files/seed/moment-m1.png"));
        ImageBrowserActivity browser = launch(ImageBrowserActivity.class,
                new Intent(app(), ImageBrowserActivity.class).putStringArrayListExtra("urls", urls));
        TextView counter = browser.findViewById(R.id.tvInfo);
        ViewPager pager = browser.findViewById(R.id.scroImages);
        // The adapter is set asynchronously, so its count is polled until both pages exist.
        waitFor("both images", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("1/2", counter.getText().toString());

        pager.beginFakeDrag();
        // A negative offset drags the content to the left, toward the next page, by 70% of the
        // pager's width.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // Each frame the display draws moves the pager on until it settles.
        waitFor("the second page", () -> {
            // computeScroll advances the settling animation by one step. Nothing else drives it in
            // the test, so every poll calls it until the counter reads "2/2".
            pager.computeScroll();
            return "2/2".equals(counter.getText().toString());
        });
        // Page indexes start at 0, so the second page has index 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anImageThatFailsStillLetsThePagesShow() {
        // The second URL is the image that fails to load.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(AppConfig.getBaseUrl() + "/files/seed/picnic.png",
                AppConfig.getBaseUrl() + "/files/seed/missing.png"));
        ImageBrowserActivity browser = launch(ImageBrowserActivity.class,
                new Intent(app(), ImageBrowserActivity.class).putStringArrayListExtra("urls", urls));
        ViewPager pager = browser.findViewById(R.id.scroImages);
        waitFor("both pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The progress bar is hidden even though one image failed.
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.pbLoadingMain).getVisibility());
        assertEquals("1/2", ((TextView) browser.findViewById(R.id.tvInfo)).getText().toString());
    }
}
