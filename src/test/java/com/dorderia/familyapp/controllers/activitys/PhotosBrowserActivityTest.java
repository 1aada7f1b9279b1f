/*
 * Opens the photo viewer on a server image URL passed as the "url" extra, waits until the image
 * view has a drawable, and checks that the close button finishes the activity.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.widget.ImageView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** One image from a web page, full screen. */
public class PhotosBrowserActivityTest extends AppTestBase {

    @Test
    public void theImageIsLoadedAndCloseEndsTheViewer() {
        Intent intent = new Intent(app(), PhotosBrowserActivity.class).putExtra("url", AppConfig.getBaseUrl() + "/files/seed/picnic.png");
        PhotosBrowserActivity viewer = launch(PhotosBrowserActivity.class, intent);
        ImageView image = viewer.findViewById(R.id.image);
        waitFor("the image", () -> image.getDrawable() != null);
        viewer.findViewById(R.id.btn_close).performClick();
        // isFinishing is true as soon as finish() has been called, so this holds right after the
        // click without moving the lifecycle on.
        assertTrue(viewer.isFinishing());
    }
}
