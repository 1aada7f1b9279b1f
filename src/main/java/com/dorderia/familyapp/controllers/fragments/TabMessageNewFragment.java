/*
 * Shows a bundled HTML page in an X5 web view and acts as the native side of a bridge between that
 * page and the app. The page asks for native work by navigating to special URLs, and the web
 * client reads each one by substring. It either answers through JSBridge.receiveMessage with the
 * page's callback id or opens a native screen: photos, documents, video, an external link, chat,
 * or the bottom bar. The page can also call the methods of JsInterface directly. Setup runs in
 * order: onLoadElement resolves the web view, then initWebViewSetting attaches the clients, loads
 * the page and registers the interface.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import chat.activity.MainActivity;

import cn.jpush.im.android.api.JMessageClient;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.AddMomentActivity;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.MessageNewWebActivity;
import com.dorderia.familyapp.controllers.activitys.PhotosBrowserActivity;
import com.dorderia.familyapp.controllers.activitys.ReadFileActivity;
import com.dorderia.familyapp.controllers.activitys.VideoPlayActivity;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.views.X5WebView;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TabMessageNewFragment extends BaseFragment {

    /**
     * Injected holder for the layout's web view; mWeb is the typed view taken from it and stays
     * null until onLoadElement runs.
     */
    @SNInjectElement(id = R.id.webview)
    SNElement webview;
    private X5WebView mWeb;

    @Override
    public int onLayout() {
        return R.layout.fragment_studio;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The nav bar is hidden again each time the tab becomes visible, and the status tint is
        // set to the theme colour.
        this.getBaseActivity().hideNavBar();
        this.getBaseActivity().getTintManager().setTintColor(getResources().getColor(R.color.theme));
    }

    @Override
    public void onLoadElement(SNElement parent) {
        super.onLoadElement(parent);
        // This must come before initWebViewSetting, which uses mWeb throughout.
        mWeb = webview.toView(X5WebView.class);
        initWebViewSetting();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getBaseActivity().hideNavBar();
    }

    /**
     * Reloads the current page, so it needs onLoadElement to have run first.
     */
    public void refreshWeb() {
        mWeb.reload();
        this.getBaseActivity().hideNavBar();
    }

    private void initWebViewSetting() {
        // All web view setup is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieSyncManager.createInstance(getContext());
                CookieSyncManager.getInstance().sync();
                mWeb.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView webView, int i) {
                        // Network images are allowed again only once the page reports 100 percent
                        // progress.
                        if (i == 100)
                            mWeb.getSettings().setBlockNetworkImage(false);
                    }
                });

                mWeb.setWebViewClient(getWebClient());
                mWeb.loadUrl(getWebviewUrl());
                // The page reaches the JsInterface methods through the global name "JsInterface".
                mWeb.addJavascriptInterface(new JsInterface(), "JsInterface");
            }
        });
    }

    public String getWebviewUrl() {
        String htmlPath = CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/";
        return "file://" + htmlPath + "messagefa/index.html";
    }

    public WebViewClient getWebClient() {
        return mWebViewClient;
    }

    /**
     * Returns true only when the page currently shown starts with the local html directory prefix
     * and holds no "..". A null URL gives false.
     */
    private boolean isLocalPage(WebView webView) {
        String current = webView.getUrl();
        String base = "file://" + CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/";
        return current != null && current.startsWith(base) && !current.contains("..");
    }

    /**
     * Callback id of the latest getUser request; a new request overwrites it.
     */
    private int userCallbackId;

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            Log.i("TabMessageNewFragment", "mWebViewClient shouldOverrideUrlLoading:" + url);
            // Branches are tested in order with contains, so the first matching keyword wins. A
            // URL holding both "getUser" and "readFile" is handled as getUser.
            if (url.contains("getUser")) {
                // Returning false lets the web view load the URL itself, so no user data is sent.
                if (!isLocalPage(webView)) {
                    return false;
                }
                // the callback id is the first path segment after "//"
                userCallbackId = Integer.parseInt((url.split("//")[1]).split("/")[0]);
                Cache cache = Cache.instance(TabMessageNewFragment.this.$).getCurrentCache();
                UserModel userModel = UserModel.instance(TabMessageNewFragment.this.$).getCurrentUser();
                getUser getUser = new getUser();
                getUser.token = userModel.getAccessCode();
                getUser.user_id = userModel.getUserId();
                // The language is "zh-Hans" when the cache says Chinese, otherwise "en".
                getUser.language = (cache.isChinese() == false ? "en" : "zh-Hans");
                // getIsCN is a Boolean, and null counts as not CN, which gives "usprod".
                if (cache.getIsCN() != null && cache.getIsCN() == true) {
                    getUser.env = "shprod";
                } else {
                    getUser.env = "usprod";
                }
                // The reply is a JS object literal with unquoted keys. Its callbackId lets the
                // page match the reply to its request.
                String data = "{bridgeName:'getUser',data:" + new Gson().toJson(getUser) + ",callbackId:" + userCallbackId + "}";
                Log.i("TabMessageNewFragment", "-----mWebViewClient shouldOverrideUrlLoading----:" + data);
                mWeb.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.i("Info", "studio:" + s);
                    }
                }, data);
            } else if (url.contains("getCurrentLanguage")) {
                // The callback id is read the same way as for getUser.
                int languageCallbackId = Integer.parseInt((url.split("//")[1]).split("/")[0]);
                Language l = new Language();
                l.language = (Cache.instance(TabMessageNewFragment.this.$).getCurrentCache().isChinese() == false ? "en" : "zh-Hans");
                String data = "{bridgeName:'getCurrentLanguage',data:" + new Gson().toJson(l) + ",callbackId:" + languageCallbackId + "}";
                mWeb.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                }, data);
            } else if (url.contains("readFile")) {
                String imageUrl = "";
                String fileName = "";

                try {
                    // Everything after the first "url=" is kept, name part included, so the URL
                    // must contain "url=".
                    imageUrl = url.split("url=")[1];
                    // The image test runs on the still-encoded string, before the "&name=" part is
                    // cut off.
                    if (imageUrl.contains(".png") || imageUrl.contains(".jpg") || imageUrl.contains(".jpeg") || imageUrl.contains(".bmp")) {
                        // The "&name=" tail is dropped and only the address is decoded before it
                        // goes to the photo browser.
                        imageUrl = URLDecoder.decode(imageUrl.split("&name=")[0], "utf-8");
                        if (!TextUtils.isEmpty(imageUrl)) {
                            Intent intent = new Intent(TabMessageNewFragment.this.$.getContext(), PhotosBrowserActivity.class);
                            intent.putExtra("url", imageUrl);
                            TabMessageNewFragment.this.$.startActivity(intent);
                        }
                    } else {
                        try {
                            // A missing "&name=" part or a failed decode leaves the file name
                            // empty.
                            fileName = imageUrl.split("&name=")[1];
                            fileName = URLDecoder.decode(fileName, "utf-8");
                        } catch (Exception e) {
                            fileName = "";
                        }

                        imageUrl = URLDecoder.decode(imageUrl.split("&name=")[0], "utf-8");
                        String type = "";
                        // The ".doc", ".ppt" and ".xls" tests exclude the "x" forms because
                        // ".docx" also contains ".doc". Example: "a.docx" fails the first doc test
                        // and matches "docx". Any other extension leaves the type as "".
                        if (imageUrl.contains(".pdf")) {
                            type = "pdf";
                        } else if (imageUrl.contains(".doc") && !imageUrl.contains(".docx")) {
                            type = "doc";
                        } else if (imageUrl.contains(".docx")) {
                            type = "docx";
                        } else if (imageUrl.contains(".ppt") && !imageUrl.contains(".pptx")) {
                            type = "ppt";
                        } else if (imageUrl.contains(".pptx")) {
                            type = "pptx";
                        } else if (imageUrl.contains(".xls") && !imageUrl.contains(".xlsx")) {
                            type = "xls";
                        } else if (imageUrl.contains(".xlsx")) {
                            type = "xlsx";
                        }
                        Attachment attachment = new Attachment(TabMessageNewFragment.this.$);
                        attachment.setName(fileName);
                        // The size is always sent as "1".
                        attachment.setSize("1");
                        attachment.setType(type);
                        attachment.setUrl(imageUrl);
                        Intent intent = new Intent(getActivity(), ReadFileActivity.class);
                        intent.putExtra("attachment", attachment);
                        startActivity(intent);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("openVideo")) {
                // The video address is passed on as it stands, without URL decoding.
                String videoUrl = url.split("url=")[1];
                Log.i("videoUrl", videoUrl);
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("path", videoUrl);
                startActivity(intent);
            } else if (url.contains("hideBottomBar")) {
                try {
                    ((HomeActivity) TabMessageNewFragment.this.$.getActivity()).showHideBottomBar(false);
                } catch (NullPointerException e) {
                    e.fillInStackTrace();
                }
            } else if (url.contains("showBottomBar")) {
                try {
                    ((HomeActivity) TabMessageNewFragment.this.$.getActivity()).showHideBottomBar(true);
                } catch (NullPointerException e) {
                    e.fillInStackTrace();
                }
            } else if (url.contains("openExternalLink")) {
                try {
                    String openUrl = url.split("&url=")[1];
                    String openTitle = (url.split("&url=")[0]).split("title=")[1];
                    Intent intent = new Intent(getContext(), MessageNewWebActivity.class);
                    intent.putExtra("url", openUrl);
                    intent.putExtra("title", openTitle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            } else if (url.contains("openJChat")) {
                // Chat opens only when JMessageClient has the logged-in user's info. Otherwise a
                // short toast asks the user to restart the app.
                if (JMessageClient.getMyInfo() != null) {
                    startActivity(new Intent(getContext(), MainActivity.class));
                } else {
                    Toast.makeText(getContext(), "聊天服务器登录失败，请重启APP！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Unrecognised URLs are loaded by the web view as usual.
                return false;
            }
            // True marks the URL as handled, so the web view does not navigate to it.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }
    };

    public class JsInterface {

        @JavascriptInterface
        public void doJump(String id, String msgId) {
            // Opens AddMomentActivity with the id and msgId strings the page passed.
            Intent intent = new Intent(getActivity(), AddMomentActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("msgId", msgId);
            startActivity(intent);
        }

        @JavascriptInterface
        public String returnMsg() {
            // Always returns "1".
            return "1";
        }
    }

    /**
     * Gson reads the private field, so this serialises as {"language":"en"} or
     * {"language":"zh-Hans"}.
     */
    public class Language {
        private String language;
    }

    /**
     * Payload for the getUser reply; its field names become the JSON keys the page reads.
     */
    public class getUser {
        public String token;
        public String user_id;
        public String language;
        public String env;
    }
}
