/*
 * Loads one server image into three ImageViews through IOHelper and checks where the result lands.
 * It must appear in the file under GenerateImagePath named by GenerateFileName, and in ImageCache
 * keyed by the URL.
 */
package com.utils;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.cores.utils.ImageCache;
import com.sn.main.SNElement;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An avatar loaded from the server is kept as the cache file the screens look for and in memory,
 * so the next row shows it at once; a missing image leaves the view as it was.
 */
public class IOHelperTest extends AppTestBase {

    @Test
    public void loadedImageIsCachedOnDiskAndInMemory() {
        final String url = AppConfig.getBaseUrl() + "/files/seed/avatar-u1.png";
        final ImageView first = new ImageView(app());
        new IOHelper(url, new SNElement(first), url, false, 50).SetImageWithAutoRotatation();
        waitFor("image shown", () -> first.getDrawable() != null);
        assertTrue(new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(url)).length() > 0);
        assertNotNull(ImageCache.get(url));

        ImageView second = new ImageView(app());
        // This second load is checked with no waitFor, so it must set the drawable at once from
        // the copy kept by the first load.
        new IOHelper(url, new SNElement(second), url, true, 50).SetImageWithAutoRotatation();
        // The size argument is taken as dp and rounded to the nearest pixel: 50 at density 1.0
        // gives 50 px, and at 1.5 gives 75.5, truncated to 75.
        int px = (int) (50 * app().getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(px, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());

        String missing = AppConfig.getBaseUrl() + "/files/seed/none.png";
        ImageView third = new ImageView(app());
        new IOHelper(missing, new SNElement(third), missing, false, 50).SetImageWithAutoRotatation();
        // A failed fetch sets nothing that can be awaited, so a fixed wait comes before checking
        // that the view is empty and no file was written.
        settle(1000);
        assertNull(third.getDrawable());
        assertFalse(new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(missing)).exists());
    }
}
