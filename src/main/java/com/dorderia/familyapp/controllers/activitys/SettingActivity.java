/*
 * Handles the two language rows: onCreate ticks the row matching the cached language, and a tap on
 * either row goes through changeLanguage. changeLanguage ignores a tap on the language already in
 * use. Otherwise it writes the new code into the cache, hands the cache to the app-property
 * manager, updates the resource locale, re-runs the translator setup and restarts HomeActivity in
 * a fresh task. The cache is updated before the translator call, which follows the cached
 * language.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.models.Cache;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

import java.util.Locale;

/**
 * Settings, reached from the Me tab: the app language. The choice is saved in the current Cache
 * ("en" or "zh-Hans", as LaunchActivity sets it), applied to the resources and the translator, and
 * the home screen starts again so that every screen shows the new language.
 */
public class SettingActivity extends BaseActivity {

    @SNInjectElement(id = R.id.language_en)
    SNElement language_en;
    @SNInjectElement(id = R.id.language_zh)
    SNElement language_zh;
    @SNInjectElement(id = R.id.check_en)
    SNElement check_en;
    @SNInjectElement(id = R.id.check_zh)
    SNElement check_zh;

    @Override
    public int onLayout() {
        return R.layout.activity_setting;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.la_settings));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));

        // The tick marks the language in use.
        boolean isChinese = Cache.instance($).getCurrentCache().isChinese();
        check_en.visible(isChinese ? View.GONE : View.VISIBLE);
        check_zh.visible(isChinese ? View.VISIBLE : View.GONE);

        language_en.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                changeLanguage("en");
            }
        });
        language_zh.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                changeLanguage("zh-Hans");
            }
        });
    }

    void changeLanguage(String language) {
        Cache cache = Cache.instance($).getCurrentCache();
        // A tap on the language already ticked does nothing: there is no save and no restart.
        if (language.equals(cache.getlanguage())) {
            return;
        }
        cache.setLanguage(language);
        // The cache object is changed first and then handed to the app-property manager as the
        // current cache.
        ManagerFactory.instance($).createAppPropManager().setCurrentCache(cache);
        // The locale comes from the cache's isChinese, not from the string passed in.
        switchLanguage(cache.isChinese() ? Locale.CHINA : Locale.ENGLISH);
        // The translator's direction follows the cached language.
        MainApplication.getApplication().YouDaoTranslate();

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every open activity, this one included, so no
        // open screen keeps text in the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * As in LaunchActivity: resources loaded from now on use the locale.
     */
    void switchLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // updateConfiguration affects resources loaded afterwards; views already inflated keep
        // their old text, which is why the home screen is started again.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
    }
}
