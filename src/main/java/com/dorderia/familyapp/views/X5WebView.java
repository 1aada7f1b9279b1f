/*
 * A WebView from com.tencent.smtt.sdk that turns JavaScript on in both constructors and keeps one
 * lazily made JsAccessEntrace per view.
 */
package com.dorderia.familyapp.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dorderia.familyapp.tbs.JsAccessEntrace;
import com.dorderia.familyapp.tbs.JsAccessEntraceImpl;
import com.tencent.smtt.sdk.WebView;

/**
 * The web view of the H5 screens, with a shortcut for calling their JavaScript.
 */
public class X5WebView extends WebView {

    private JsAccessEntrace jsAccessEntrace;

    public X5WebView(Context context) {
        super(context);
        // The code-only constructor also enables JavaScript, so views built without a layout
        // behave the same.
        getSettings().setJavaScriptEnabled(true);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The H5 pages run their own scripts and reach the app through the JS bridge.
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Calls into this view's page; created on first use and kept.
     */
    public JsAccessEntrace getJsAccessEntrace() {
        // Not synchronized. The field is set on the first call and returned unchanged afterwards.
        if (jsAccessEntrace == null) {
            jsAccessEntrace = JsAccessEntraceImpl.getInstance(this);
        }
        return jsAccessEntrace;
    }
}
