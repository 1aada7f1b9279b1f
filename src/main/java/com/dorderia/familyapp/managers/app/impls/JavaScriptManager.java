/*
 * Exposes openUrlInApp to page scripts through @JavascriptInterface and forwards the call to an
 * IAppManager created once through ManagerFactory.
 */
package com.dorderia.familyapp.managers.app.impls;

import android.webkit.JavascriptInterface;

import com.dorderia.familyapp.managers.BaseManager;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppManager;
import com.dorderia.familyapp.managers.app.interfaces.IJavaScriptManager;
import com.sn.main.SNManager;

/**
 * JavaScriptManager
 */

public class JavaScriptManager extends BaseManager implements IJavaScriptManager {

    IAppManager appManager;

    public JavaScriptManager(SNManager _$) {
        super(_$);
        appManager = ManagerFactory.instance($).createAppManager();
    }

    /**
     * When this object is added to a WebView, only annotated public methods are reachable from
     * JavaScript, and the call arrives on a WebView background thread.
     */
    @JavascriptInterface
    @Override
    public void openUrlInApp(String url) {
        appManager.openUrlInApp(url);
    }
}
