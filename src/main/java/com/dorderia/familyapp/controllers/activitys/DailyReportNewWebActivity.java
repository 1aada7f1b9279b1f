/*
 * Shows a report page stored under the app's local HTML directory in an X5 web view and acts as
 * the native side of that page's bridge. The "url" intent extra becomes the fragment after
 * index.html#, so the local page decides what to show. The page calls native code by navigating to
 * special URLs. mDailyWebViewClient intercepts these: getUser and getCurrentLanguage are answered
 * by calling JSBridge.receiveMessage with the callback id taken from the URL, and readFile,
 * openVideo, openExternalLink and openNewWindow open native activities. Any other URL loads
 * normally.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.views.X5WebView;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DailyReportNewWebActivity extends BaseActivity {

    @SNInjectElement(id = R.id.wv_daily)
    SNElement webview;

    @SNInjectElement(id = R.id.btn_close)
    SNElement backBtn;

    /**
     * Set from the injected wv_daily element in onCreate and null before that; every bridge reply
     * is sent through it.
     */
    X5WebView mDailyWeb;

    @Override
    public int onLayout() {
        return R.layout.activity_dailyreport_newweb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initWebview, because the posted runnable dereferences mDailyWeb.
        mDailyWeb = webview.toView(X5WebView.class);
        backBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                finish();
            }
        });
        initWebview();
    }

    private void initWebview() {
        // onCreate already runs on the UI thread, so runOnUiThread runs this body at once rather
        // than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieSyncManager.createInstance(getBaseContext());
                CookieSyncManager.getInstance().sync();

                mDailyWeb.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView webView, int i) {
                        // Network images are allowed again only when progress reports 100, that
                        // is, once the page has fully loaded.
                        if (i == 100){
                            mDailyWeb.getSettings().setBlockNetworkImage(false);
                        }
                    }
                });
                // The client is installed before loadUrl, so bridge navigations from the first
                // page are intercepted.
                mDailyWeb.setWebViewClient(getWebClient());
                mDailyWeb.loadUrl(getWebviewUrl());
            }
        });
    }

    public String getWebviewUrl() {
        String localPath = CFFileHelper.getInstance().getHtmlPath().getAbsolutePath()+"/";
        return "file://" + localPath +"dailyreportfa/index.html#"+getIntent().getStringExtra("url");
    }

    public WebViewClient getWebClient() {
        return mDailyWebViewClient;
    }

    private boolean isLocalPage(WebView view) {
        String current = view.getUrl();
        // The base is built the same way as in getWebviewUrl, so any page under the HTML directory
        // counts as local, including other files there.
        String base = "file://" + CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/";
        return current != null && current.startsWith(base);
    }

    WebViewClient mDailyWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.i("","mDailyWebViewClient shouldOverrideUrlLoading:"+s);
            // Branches test the URL with contains and the first match wins, so a URL holding
            // several keywords takes the earliest branch.
            if (s.contains("getUser")) { //获取用户信息
                // User data is answered only while the current page is under the local HTML
                // directory. Otherwise returning false lets the web view load the URL as normal.
                if (!isLocalPage(webView)) {
                    return false;
                }
                String[] callBackId = s.split("//");
                int UserDataId = Integer.parseInt(callBackId[1].split("/")[0]);
                Cache cache = Cache.instance($).getCurrentCache();
                UserModel userModel = UserModel.instance($).getCurrentUser();
                getUser user = new getUser();
                user.token = userModel.getAccessCode();
                user.user_id = userModel.getUserId();
                user.language = cache.isChinese() ? "zh-Hans" : "en";
                // A null or false isCN both select "usprod", so only an explicit true selects
                // "shprod".
                if (cache.getIsCN() == null || !cache.getIsCN()) {
                    user.env = "usprod";
                } else {
                    user.env = "shprod";
                }
                String str = new Gson().toJson(user);
                // The reply is a JavaScript object literal with unquoted keys. quickCallJs passes
                // it as the argument to JSBridge.receiveMessage, and the page matches it to its
                // request by callbackId.
                String data = "{bridgeName:'getUser',data:" + str + ",callbackId:" + UserDataId + "}";
                mDailyWeb.getJsAccessEntrace().quickCallJs(
                        "JSBridge.receiveMessage",
                        new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String value) {
                                Log.i("Info", "studio:" + value);

                            }
                        }, data);
            } else if (s.contains("getCurrentLanguage")) { // 当前语言
                String[] callBackId = s.split("//");
                int CurrentLanguagId = Integer.parseInt(callBackId[1].split("/")[0]);
                Language langu = new Language();
                Cache cache = Cache.instance($).getCurrentCache();
                langu.language = cache.isChinese() ? "zh-Hans" : "en";
                String str = new Gson().toJson(langu);
                String data = "{bridgeName:'getCurrentLanguage',data:" + str + ",callbackId:" + CurrentLanguagId + "}";
                mDailyWeb.getJsAccessEntrace().quickCallJs(
                        "JSBridge.receiveMessage",
                        new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String value) {
                            }
                        }, data);

            } else if (s.contains("readFile")) {
                // Everything after the first "url=" is kept, including any "&name=" part. A URL
                // without "url=" throws ArrayIndexOutOfBoundsException, which the
                // UnsupportedEncodingException catch does not handle.
                String url = s.split("url=")[1];
                try {
                    // Image extensions are matched on the still-encoded text. The image link is
                    // decoded and opened in the photo browser, and an empty link is ignored.
                    if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".bmp")) {
                        String imgUrl = url.split("&name=")[0];
                        String decode = URLDecoder.decode(imgUrl, "utf-8");
                        if (!TextUtils.isEmpty(decode)) {
                            Intent intent = new Intent($.getContext(), PhotosBrowserActivity.class);
                            intent.putExtra("url", decode);
                            $.startActivity(intent);
                        }
                    } else {
                        // For "a%2Fb.pdf&name=Plan.pdf" this yields name "Plan.pdf", link
                        // "a/b.pdf" and type "pdf".
                        String name = url.split("&name=")[1];
                        name = URLDecoder.decode(name, "utf-8");
                        String str = url.split("&name=")[0];
                        str = URLDecoder.decode(str, "utf-8");
                        String type = "";
                        if (str.contains(".pdf")) {
                            type = "pdf";
                        } else if (str.contains("doc") && !str.contains(".docx")) {
                            type = "doc";
                        } else if (str.contains(".docx")) {
                            type = "docx";
                        } else if (str.contains(".ppt") && !str.contains(".pptx")) {
                            type = "ppt";
                        } else if (str.contains(".pptx")) {
                            type = "pptx";
                        } else if (str.contains(".xls") && !str.contains(".xlsx")) {
                            type = "xls";
                        } else if (str.contains(".xlsx")) {
                            type = "xlsx";
                        }
                        Attachment attach = new Attachment($);
                        attach.setName(name);
                        attach.setSize("1");
                        attach.setType(type);
                        attach.setUrl(str);
                        Intent intent = new Intent(DailyReportNewWebActivity.this.getBaseContext(), ReadFileActivity.class);
                        intent.putExtra("attachment", attach);
                        startActivity(intent);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (s.contains("openVideo")) {
                String url = s.split("url=")[1];
                // Unlike readFile, the video path is passed on without URL decoding.
                Intent intent = new Intent(DailyReportNewWebActivity.this.getBaseContext(), VideoPlayActivity.class);
                intent.putExtra("path", url);
                startActivity(intent);
            } else if (s.contains("openExternalLink")) {
                try {
                    String title = "";
                    String url = s.split("&url=")[1];
                    String str = s.split("&url=")[0];
                    title = str.split("title=")[1];
                    Intent intent = new Intent(DailyReportNewWebActivity.this.getBaseContext(), MessageNewWebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            } else if (s.contains("openNewWindow")) {
                String newUrl = s.split("url=")[1];
                // A new instance of this activity opens, and its getWebviewUrl places newUrl after
                // the "#" of the same local index page.
                Intent intent = new Intent(DailyReportNewWebActivity.this.getBaseContext(), DailyReportNewWebActivity.class);
                intent.putExtra("url", newUrl);
                startActivity(intent);
            } else {
                return false;
            }
            // Returning true for every handled keyword stops the web view from trying to load the
            // bridge URL itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Gson serializes this class with its field names as JSON keys, so renaming a field changes
     * what the page receives.
     */
    public class getUser {
        public String token;
        public String user_id;
        public String language;
        public String env;
    }

    public class Language {
        /**
         * Gson reads private fields by reflection, so this field still appears as "language" in
         * the JSON even though no getter exists.
         */
        private String language;
    }

}
