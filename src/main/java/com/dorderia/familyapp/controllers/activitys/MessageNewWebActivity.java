/*
 * Hosts a message page in an X5 web view and answers the page's bridge requests. onCreate reads
 * the "title" and "url" extras and hides the title bar for one invite host. initWebViewSetting
 * then installs a chrome client, the shared mWebViewClient and a JsInterface, and loads the url.
 * shouldOverrideUrlLoading catches navigations whose URL names a bridge action: data requests are
 * answered by calling JSBridge.receiveMessage with an object that echoes the callback id taken
 * from the URL, while open actions start other activities or the floating audio player. After each
 * load, the language and, for pages under AppConfig's base URL, the access token are pushed into
 * page functions.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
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
import com.utils.IsTableUtils;
import com.utils.system_dialog.FloatWindowManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MessageNewWebActivity extends BaseActivity {
    @SNInjectElement(id = R.id.tv_msg_title)
    SNElement titleTv;
    @SNInjectElement(id = R.id.btn_close)
    SNElement backBtn;
    @SNInjectElement(id = R.id.mRlTitle)
    SNElement mRlTitle;
    @SNInjectElement(id = R.id.wv_msg)
    SNElement webview;
    /**
     * Typed view taken from the injected webview element in onCreate; every bridge reply and
     * script call goes through it, so it must be set before initWebViewSetting runs.
     */
    private X5WebView mWebView;

    @Override
    public int onLayout() {
        return R.layout.activity_msg_newweb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The close button only finishes this screen; there is no web history back step.
        backBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        // The title extra arrives URL-encoded, so it is decoded as UTF-8 before display; only the
        // encoding exception is caught here.
        try {
            titleTv.text(URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For URLs containing the invite host the whole title bar is hidden, close button
        // included, and the page can still end the screen through the closeWebView bridge action.
        if (getIntent().getStringExtra("url").contains("invite.kidsapp.example")) {
            mRlTitle.visible(View.GONE);
        }
        // The view is resolved here, before initWebViewSetting, because the runnable posted there
        // uses mWebView straight away.
        mWebView = webview.toView(X5WebView.class);
        initWebViewSetting();
    }

    private void initWebViewSetting() {
        // runOnUiThread runs the block at once when called from onCreate, which is already on the
        // UI thread, so setup finishes before onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The X5 cookie sync manager is created and synced before any page is loaded.
                CookieSyncManager.createInstance(getBaseContext());
                CookieSyncManager.getInstance().sync();

                mWebView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Network images are unblocked only when progress reaches 100, so any
                        // blocking set on these settings lasts until the page completes.
                        if (newProgress == 100){
                            mWebView.getSettings().setBlockNetworkImage(false);

                        }

                    }
                });
                mWebView.setWebViewClient(getWebClient());

                // 加载url
                mWebView.loadUrl(getIntent().getStringExtra("url"));
                Log.d("url",getIntent().getStringExtra("url"));
                // 注册一个交互接口
                mWebView.addJavascriptInterface(new JsInterface(), "JsInterface");
            }
        });

    }

    /**
     * Returns the one field instance, so every caller gets the same client.
     */
    public WebViewClient getWebClient() {
        return mWebViewClient;
    }

    /**
     * True only for URLs that start with the configured base URL followed directly by a slash;
     * with base B, "B/x" passes but "Bx/y" fails, and null gives false.
     */
    private boolean isOwnPage(String url) {
        return url != null && url.startsWith(AppConfig.getBaseUrl() + "/");
    }

    /**
     * Acts as the bridge dispatcher: each branch is a substring test tried in order, so the first
     * action name found anywhere in the URL wins; returning true consumes the navigation, false
     * lets the web view load it.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigating to any URL containing closeWebView lets the page close this screen.
            if (url.contains("closeWebView")) {
                finish();
            } else if (url.contains("getCurrentLanguage")) {
                int id = Integer.parseInt(url.split("//")[1].split("/")[0]);

                Language language = new Language();
                Cache cache = Cache.instance($).getCurrentCache();
                language.language = cache.isChinese() ? "zh-Hans" : "en";

                // The reply is a JavaScript object literal with unquoted keys; only the data part
                // comes from Gson, and callbackId lets the page match the reply to its request.
                String jsStr = "{bridgeName:\'getCurrentLanguage\',data:" + new Gson().toJson(language) + ",callbackId:" + id + "}";
                Log.d("bridgeName",jsStr);
                // The value returned by the page script is ignored.
                mWebView.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                }, jsStr);
            } else if (url.contains("getUser")) {
                // User data is only sent while the page currently shown lives under the base URL;
                // otherwise the navigation goes back to the web view.
                if (!isOwnPage(view.getUrl())) {
                    return false;
                }
                int UserDataId = Integer.parseInt(url.split("//")[1].split("/")[0]);

                // Cache and user are read when the request arrives, so the reply reflects the
                // current login and language.
                Cache cache = Cache.instance($).getCurrentCache();
                UserModel userModel = UserModel.instance($).getCurrentUser();
                getUser user = new getUser();
                user.token = userModel.getAccessCode();
                user.user_id = userModel.getUserId();
                user.language = cache.isChinese() ? "zh-Hans" : "en";
                // getIsCN may be null, so a missing flag gets the same env as false.
                if (cache.getIsCN() != null && cache.getIsCN()) {
                    user.env = "shprod";
                } else {
                    user.env = "usprod";
                }
                String jsStr = "{bridgeName:\'getUser\',data:" + new Gson().toJson(user) + ",callbackId:" + UserDataId + "}";
                Log.d("bridgeName", jsStr);
                mWebView.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.i("Info", "studio:" + s);
                    }
                }, jsStr);
            } else if (url.contains("getCurrentLanguage")) {
                int id = Integer.parseInt(url.split("//")[1].split("/")[0]);

                Language language = new Language();
                Cache cache = Cache.instance($).getCurrentCache();
                language.language = cache.isChinese() ? "zh-Hans" : "en";

                String jsStr = "{bridgeName:\'getCurrentLanguage\',data:" + new Gson().toJson(language) + ",callbackId:" + id + "}";
                mWebView.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                }, jsStr);
            } else if (url.contains("getDevice")) {
                // The callback id is taken from the URL the same way as for getCurrentLanguage.
                int id = Integer.parseInt(url.split("//")[1].split("/")[0]);

                Device device = new Device();
                // The device value is always "android"; only type varies with the tablet check.
                device.device = "android";
                // type: 设备型号，android平板为 pad，android手机为 phone
                device.type = IsTableUtils.isTablet(MessageNewWebActivity.this) ? "pad" : "phone";

                String jsStr = "{bridgeName:\'getDevice\',data:" + new Gson().toJson(device) + ",callbackId:" + id + "}";
                mWebView.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i("Info", "value:" + value);
                    }
                }, jsStr);
            } else if (url.contains("openVideo")) {

                // Everything after the first "url=" is passed to the video screen as the path,
                // without URL-decoding.
                String videoUrl = url.split("url=")[1];
                Log.i("videoUrl",videoUrl);
                Intent intent = new Intent(MessageNewWebActivity.this, VideoPlayActivity.class);
                intent.putExtra("path", videoUrl);
                startActivity(intent);
            } else if (url.contains("openAudio")) {
                System.out.println(url + "======================");
                // Without overlay permission the user is sent to grant it and this request starts
                // no playback; the page has to send openAudio again.
                if (!FloatWindowManager.getInstance().getPermission(MessageNewWebActivity.this)) {
                    FloatWindowManager.getInstance().applyOrShowFloatWindow(MessageNewWebActivity.this);
                }else {
                    try {
                        // Expected tail is "url=P&audioName=N" with P and N URL-encoded; the split
                        // happens before decoding, so an encoded "&" in either part cannot shift
                        // the split.
                        String temp = url.split("url=")[1];

                        String audioName = temp.split("&audioName=")[1];
                        audioName = URLDecoder.decode(audioName, "utf-8");

                        String audioPath = temp.split("&audioName=")[0];
                        audioPath = URLDecoder.decode(audioPath, "utf-8");
                        ((MainApplication) getApplication()).initFloatPlay(audioPath,audioName);
                        ((MainApplication) getApplication()).updateFloatPlay(1.0F);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.contains("postMoment")) {
                // Expected form "...masterid=M&msgid=G": the text after "&msgid=" is the message
                // id and the text between "masterid=" and "&msgid=" the id, so
                // "masterid=7&msgid=9" gives id 7 and msgId 9; neither is decoded.
                String msgId = url.split("&msgid=")[1];
                String id = url.split("&msgid=")[0].split("masterid=")[1];
                Log.d("postmoment", msgId + "," + id);
                Intent intent = new Intent(MessageNewWebActivity.this, AddMomentActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("msgId", msgId);
                startActivity(intent);
            } else if (url.contains("readFile")) {
                try {
                    String temp = url.split("url=")[1];
                    // Images are recognised by extension substrings anywhere in the remaining
                    // text, name part included, and open in the photo browser; everything else
                    // goes to the file reader.
                    if (temp.contains(".png") || temp.contains(".jpg")|| temp.contains(".jpeg")||temp.contains(".bmp")){
                        String imgUrl = URLDecoder.decode(temp.split("&name=")[0], "utf-8");

                        if (!TextUtils.isEmpty(imgUrl)) {
                            Intent intent1 = new Intent($.getContext(), PhotosBrowserActivity.class);
                            intent1.putExtra("url", imgUrl);
                            $.startActivity(intent1);
                        }
                    }else {
                        String name;
                        // The name is optional: a missing "&name=" part or bad encoding leaves an
                        // empty name rather than aborting the request.
                        try {
                            name = temp.split("&name=")[1];
                            name = URLDecoder.decode(name, "utf-8");
                        } catch (Exception e) {
                            name = "";
                        }

                        String filePath = temp.split("&name=")[0];
                        filePath = URLDecoder.decode(filePath, "utf-8");

                        // The type comes from substring tests in order, and each short form
                        // excludes its "x" variant, so "a.docx" skips the doc branch and becomes
                        // "docx"; a path matching none keeps an empty type.
                        String type = "";
                        if (filePath.contains(".pdf")) {
                            type = "pdf";
                        } else if (filePath.contains("doc") && filePath.contains(".docx") == false) {
                            type = "doc";
                        } else if (filePath.contains(".docx")) {
                            type = "docx";
                        } else if (filePath.contains(".ppt") && filePath.contains(".pptx") == false) {
                            type = "ppt";
                        } else if (filePath.contains(".pptx")) {
                            type = "pptx";
                        } else if (filePath.contains(".xls") && filePath.contains(".xlsx") == false) {
                            type = "xls";
                        } else if (filePath.contains(".xlsx")) {
                            type = "xlsx";
                        }

                        Attachment attachment = new Attachment($);
                        attachment.setName(name);
                        // The URL carries no size, so a fixed "1" is set.
                        attachment.setSize("1");
                        attachment.setType(type);
                        attachment.setUrl(filePath);

                        Intent intent = new Intent(MessageNewWebActivity.this, ReadFileActivity.class);
                        intent.putExtra("attachment", attachment);
                        startActivity(intent);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (url.contains("openExternalLink")) {    //打开外部链接
                try {
                    // Only the text after "&url=" is forwarded, undecoded; a missing part lands in
                    // the catch, so nothing opens while the navigation still counts as handled.
                    String url1 = url.split("&url=")[1];
                    Intent intent = new Intent(MessageNewWebActivity.this,MessageDetailLinkH5Activity.class);
                    intent.putExtra("url",url1);
                    intent.putExtra("title", "");
                    startActivity(intent);
                }catch (Exception e) {
                    e.fillInStackTrace();
                }
            } else {
                return false;
            }
            return true;
        }

        // Runs after every page load, including pages the bridge let through; each call assumes
        // the page defines getLanguage and getToken.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Cache cache = Cache.instance($).getCurrentCache();
            String language = cache.isChinese() ? "zh-Hans" : "en";
            // 传递语言
            mWebView.loadUrl("javascript:getLanguage('" + language + "')");
            UserModel userModel = UserModel.instance($).getCurrentUser();
            String token = userModel.getAccessCode();
            // The token only goes to a finished URL under the base URL, the same check that guards
            // getUser.
            if (isOwnPage(url)) {
                view.loadUrl("javascript:getToken('" + token + "')");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };


    public class JsInterface {

        @JavascriptInterface
        public String returnMsg() {

            return "1";
        }

        @JavascriptInterface
        public void doJump(String id, String messageId) {

            Intent intent = new Intent(MessageNewWebActivity.this, AddMomentActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("msgId", messageId);
            startActivity(intent);
        }
    }



    /**
     * Gson serialises the private field as well, so the reply data is an object with one language
     * key.
     */
    public class Language {

        /**
         * language ：zh-Hans 表示中文，en表示英文
         */
        private String language;
    }


    public class Device {
        /**
         * device : 当前系统，android
         * type : 设备型号，android平板为 pad，android手机为 phone
         */
        public String device;
        public String type;

    }


    /**
     * The field names become the JSON keys of the getUser reply, so renaming them changes what the
     * page reads.
     */
    public class getUser {
        /**
         * token : 当前用户的token
         * user_id : 当前用户的 id
         * language : zh-Hans / en 当前语言
         * env : usprod / shprod	当前区域，美国区是 usprod，中国区是 shprod
         */

        public String token;
        public String user_id;
        public String language;
        public String env;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
