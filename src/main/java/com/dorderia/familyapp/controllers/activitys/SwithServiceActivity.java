/*
 * Lets the user choose between two server regions. Each button writes a region flag into the
 * current cache and hands that cache to the app property manager, then opens the login screen and
 * closes itself.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.models.Cache;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

/**
 * 切换服务器
 */
public class SwithServiceActivity extends BaseActivity {
    @SNInjectElement(id = R.id.btn_china)
    SNElement btn_china;

    @SNInjectElement(id = R.id.btn_international)
    SNElement btn_international;

    @Override
    public int onLayout() {
        return R.layout.activity_switch_service;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        btn_china.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                switchService(true);
            }
        });

        btn_international.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                switchService(false);
            }
        });
    }

    /**
     * isCN is true for the China button and false for the international one. The cache object is
     * changed in place and then passed to the property manager, so the choice is in place before
     * the login screen starts.
     */
    private void switchService(boolean isCN) {
        IAppPropManager appPropManager = ManagerFactory.instance($).createAppPropManager();
        Cache cache = Cache.instance($).getCurrentCache();
        cache.setIsCN(isCN);
        appPropManager.setCurrentCache(cache);

        $.startActivity(LoginActivity.class, 5);
        // Finishing right after starting login keeps this screen out of the back stack, so Back
        // from login does not return here.
        $.finish();
    }
}
