/*
 * Opens web content either in the system browser or in the in-app WebBrowserActivity. Intents come
 * from an IIntentManager made once at construction through ManagerFactory. The in-app variants
 * launch through BaseActivity.startActivityAnimate when $ yields a BaseActivity, and through
 * $.startActivity otherwise.
 */
package com.dorderia.familyapp.managers.app.impls;

import android.content.Intent;

import com.dorderia.familyapp.controllers.activitys.BaseActivity;
import com.dorderia.familyapp.managers.BaseManager;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppManager;
import com.dorderia.familyapp.managers.app.interfaces.IIntentManager;
import com.sn.main.SNManager;

/**
 * AppManager
 */

public class AppManager extends BaseManager implements IAppManager {

    IIntentManager intentManager;

    public AppManager(SNManager _$) {
        super(_$);
        intentManager = ManagerFactory.instance($).createIntentManager();
    }

    @Override
    public void openUrl(String url) {
        Intent intent = intentManager.instanceSystemBrowserIntent(url);
        // Starts an ACTION_VIEW intent, so the system picks which installed app handles the URL.
        $.startActivity(intent);
    }

    @Override
    public void openUrlInApp(String url) {
        Intent intent = intentManager.instanceInAppBrowserUrlIntent(url);
        BaseActivity baseActivity = $.getActivity(BaseActivity.class);
        // Without a current BaseActivity the intent still starts, only through $ instead of the
        // animated path.
        if (baseActivity != null) {
            baseActivity.startActivityAnimate(intent);
        } else {
            $.startActivity(intent);
        }
    }

    @Override
    public void openHtml(String html) {
        Intent intent = intentManager.instanceInAppBrowserHtmlIntent(html);
        BaseActivity baseActivity = $.getActivity(BaseActivity.class);
        if (baseActivity != null) {
            baseActivity.startActivityAnimate(intent);
        } else {
            $.startActivity(intent);
        }
    }
}
