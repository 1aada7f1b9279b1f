/*
 * Shows a page in an in-app web view, loading the URL extra when it is non-empty and otherwise the
 * HTML extra, with javaScriptManager exposed to the page's scripts under the name "SN". A thin bar
 * grows with loading progress: each progress callback cancels the ValueAnimator kept in the shared
 * animation field and starts a new one toward the new width. Back navigation walks the web history
 * before closing the activity. TCAgent page timing starts in onResume and ends in onPause under
 * the same page name.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IJavaScriptManager;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;

public class WebBrowserActivity extends BaseActivity {
    public static final String STRING_EXTRA_URL = "STRING_EXTRA_URL";
    public static final String STRING_EXTRA_HTML = "STRING_EXTRA_HTML";
    @SNInjectElement(id = R.id.wvMain)
    SNElement wvMain;
    @SNInjectElement(id = R.id.viewProgress)
    SNElement viewProgress;

    IJavaScriptManager javaScriptManager;

    @Override
    public int onLayout() {
        return R.layout.actvity_web_browser;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before the bridge is attached below, because jsInterface receives
        // javaScriptManager, which stays null until this call.
        initManager();
        Intent i = getIntent();
        String url = i.getStringExtra(WebBrowserActivity.STRING_EXTRA_URL);
        if (url != null) $.util.logDebug(WebBrowserActivity.class, "url=" + url);
        String html = i.getStringExtra(WebBrowserActivity.STRING_EXTRA_HTML);
        wvMain.webAllowOpenUrlInApp();
        wvMain.webResponsive();
        wvMain.jsInterface(javaScriptManager, "SN");
        // A non-empty URL wins; the HTML extra is used only when the URL is null or empty.
        if ($.util.strIsNotNullOrEmpty(url)) {
            wvMain.loadUrl(url);
        } else {
            wvMain.loadHtml(html);
        }

        // The bar starts collapsed, so the first progress animation grows it from zero.
        viewProgress.width(0);

        wvMain.toView(WebView.class).getSettings().setDomStorageEnabled(true);
        // Hardware layers from API 19 (KitKat) upward, software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvMain.toView(WebView.class).setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wvMain.toView(WebView.class).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        wvMain.webChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Only one animation runs at a time, so a slower earlier one cannot overwrite the
                // width this one sets.
                if (animation != null) animation.cancel();
                // A reported 0 resets the bar and is raised to 5 so the bar stays visible; on a
                // 1080 px wide display that gives 54 px.
                if (newProgress == 0) {
                    viewProgress.width($.px(0));
                    newProgress = 5;
                }
                float percent = newProgress / 100f;
                // The target width is the display width scaled by progress, e.g. 40 gives 0.4 ×
                // 1080 = 432 px; the animator starts from the bar's current width.
                final int w = (int) ($.displaySize().getWidth() * percent);
                animation = ValueAnimator.ofInt(viewProgress.width(), w);
                animation.setDuration(500);
                animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        viewProgress.width(value);
                        // Reaching the full display width, which happens at progress 100,
                        // collapses the bar again.
                        if (value == $.displaySize().getWidth()) {
                            viewProgress.width($.px(0));
                        }
                    }
                });
                animation.start();
            }
        });
    }


    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavTitle(getString(R.string.reset_pwd));
        navTitleBar.showNavBack();
    }

    void initManager() {
        javaScriptManager = ManagerFactory.instance($).createJavaScriptManager();
    }

    /**
     * Steps back through the web view history while any remains; with none left, the activity
     * closes.
     */
    public void webViewBack() {
        WebView wv = wvMain.toView(WebView.class);
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Forget Password");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Forget Password");
    }


    ValueAnimator animation;
}
