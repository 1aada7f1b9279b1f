/*
 * Opens the home screen as a signed-in user with the cached language set to zh-Hans and switches
 * the tab bar to page 2. It then finds the TabDiscoverFragment among the activity's fragments and
 * checks that its back image was made from the Chinese coming-soon drawable.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.widgets.tab.XMTab;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discover tab: a "coming soon" picture in the app's language.
 */
public class TabDiscoverFragmentTest extends AppTestBase {

    @Test
    public void discoverTabShowsComingSoonInTheAppLanguage() {
        logOn();
        useCache("zh-Hans", true);
        HomeActivity home = launch(HomeActivity.class, null);
        ((XMTab) home.findViewById(R.id.homeTab)).setCurrentPage(2);
        settle(300);
        ImageView image = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabDiscoverFragment) {
                image = f.getView().findViewById(R.id.discoverBackImage);
            }
        }
        // If no TabDiscoverFragment is attached after settle, image stays null and this line
        // throws a NullPointerException instead of failing the assertion.
        assertEquals(R.drawable.coming_soon_cn, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
