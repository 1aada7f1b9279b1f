/*
 * Checks that the settings screen ticks the current language, and that choosing Chinese stores
 * "zh-Hans" in the cache, switches the app's strings to Chinese and restarts Home as the only
 * task.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.view.View;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Cache;
import com.sn.main.SNManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Settings: switching the app's language.
 */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void choosingChineseStoresItAndRestartsHome() {
        useCache("en", false);
        SettingActivity settings = launch(SettingActivity.class, null);
        // With the English cache, only the English check mark is visible; the Chinese one is GONE,
        // not just invisible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.check_en).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.check_zh).getVisibility());

        settings.findViewById(R.id.language_zh).performClick();
        Cache cache = Cache.instance(new SNManager(app())).getCurrentCache();
        assertEquals("zh-Hans", cache.getlanguage());
        assertTrue(cache.isChinese());
        // Reading a string from the same activity right after the click shows the new locale
        // applies without relaunching it.
        assertEquals("设置", settings.getString(R.string.la_settings));
        Intent home = nextStarted(settings);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK plus CLEAR_TASK, so the old stack, this screen
        // included, is replaced by Home.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
