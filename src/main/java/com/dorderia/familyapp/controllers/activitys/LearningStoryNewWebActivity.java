/*
 * Shows one moment's detail page from HTML stored on the device in an X5 web view, and answers the
 * requests that page sends. onCreate wires the close button and title, loads the URL built by
 * getWebviewUrl, and shows a loading indicator that onPageFinished closes. The WebViewClient
 * catches navigations whose URL contains getUser, getCurrentLanguage, readFile or openVideo. The
 * first two reply by calling JSBridge.receiveMessage with a callback id taken from the URL. The
 * last two open another activity. Any other URL returns false, so the web view loads it itself.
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
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LearningStoryNewWebActivity extends BaseActivity{


    @SNInjectElement(id = R.id.btn_close)
    SNElement backBtn;
    @SNInjectElement(id = R.id.wv_msg)
    SNElement webview;
    @SNInjectElement(id = R.id.tv_msg_title)
    SNElement titleTv;

    X5WebView mWeb;



    @Override
    public int onLayout() {
        return R.layout.activity_msg_newweb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement sNElement) {
                finish();
            }
        });
        titleTv.text("详情");

        mWeb = webview.toView(X5WebView.class);
        mWeb.loadUrl(getWebviewUrl());
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setWebViewClient(mWebViewClient);
        // The indicator stays up until onPageFinished calls closeLoading.
        $.openLoading();

    }

    public String getWebviewUrl(){
        String path = CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/";
        String url = path + "dailyreportfa/index.html";
        return "file://"+url+"#/moment/detail?momentid="+getIntent().getStringExtra("momentID");
    }

    /**
     * True only when the page now shown starts with the file URL of the local HTML directory. A
     * null URL gives false.
     */
    private boolean isLocalHtmlPage(WebView webView) {
        String current = webView.getUrl();
        String base = "file://" + CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/";
        return current != null && current.startsWith(base);
    }

    /**
     * Gson serializes fields, including private ones, so this becomes {"language":...} in the
     * reply data.
     */
    public class Language{
        private String language;
    }

    /**
     * Each field becomes a key of the data object sent back for a getUser request.
     */
    public class getUser{
        public String token;
        public String user_id;
        public String language;
        public String env;
    }

    WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.i("","mWebViewClient shouldOverrideUrlLoading:"+url);
            // Matching uses contains, not equality, and the branches are tested in order. A URL
            // holding both getUser and readFile is therefore handled as getUser.
            if(url.contains("getUser")){
                // Returning false lets the web view load the URL normally, so no token is sent to
                // a page outside the local HTML directory.
                if(!isLocalHtmlPage(webView)){
                    return false;
                }

                String callBack = url.split("//")[1].split("/")[0];
                int UserDataId = Integer.parseInt(callBack);
                Cache cache = Cache.instance($).getCurrentCache();
                UserModel userModel = UserModel.instance($).getCurrentUser();

                getUser u = new getUser();
                u.token = userModel.getAccessCode();
                u.user_id = userModel.getUserId();


                u.language = cache.isChinese()? "zh-Hans": "en";

                // getIsCN can be null, and a null value is treated like false, giving "usprod".
                if(cache.getIsCN() != null && cache.getIsCN()){
                    u.env = "shprod";
                }else{
                    u.env = "usprod";
                }

                // The reply is a JavaScript object literal with unquoted keys rather than strict
                // JSON. It is passed as the argument to JSBridge.receiveMessage, and callbackId
                // lets the page match it to its request.
                String s = "{bridgeName:'getUser',data:"+new Gson().toJson(u)+",callbackId:"+UserDataId+"}";
                mWeb.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.i("Info","studio:" + s);
                    }
                },s);

            }else if(url.contains("getCurrentLanguage")){
                // The id is parsed the same way as for getUser, but no local-page check is made
                // here.
                String callBack = url.split("//")[1].split("/")[0];
                int UserDataId = Integer.parseInt(callBack);
                Cache cache = Cache.instance($).getCurrentCache();

                Language u = new Language();
                u.language = cache.isChinese()?"zh-Hans":"en";

                String s = "{bridgeName:'getCurrentLanguage',data:"+new Gson().toJson(u)+",callbackId:"+UserDataId+"}";
                mWeb.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                },s);

            }else if(url.contains("readFile")){
                try {
                    // Takes everything after the first "url=", e.g. "x.jpg&name=y", still
                    // URL-encoded.
                    String u = url.split("url=")[1];
                    // The image test runs on the encoded text. Images open in the photo browser
                    // with the decoded part before "&name=".
                    if(u.contains(".png") || u.contains(".jpg") || u.contains(".jpeg") || u.contains(".bmp")){
                        String imgUrl = URLDecoder.decode(u.split("&name=")[0], "utf-8");
                        if(!TextUtils.isEmpty(imgUrl)){
                            Intent it = new Intent($.getContext(), PhotosBrowserActivity.class);
                            it.putExtra("url",imgUrl);
                            $.startActivity(it);
                        }
                    }else{
                        String type = "";
                        // Other files need a "&name=" part; the catch below handles only the
                        // encoding exception.
                        String key = URLDecoder.decode(u.split("&name=")[1], "utf-8");
                        String downUrl = URLDecoder.decode(u.split("&name=")[0], "utf-8");

                        // ".doc" is a prefix of ".docx", so the doc branch excludes docx; "r.docx"
                        // skips it and matches docx. ppt and xls work the same way, and an unknown
                        // extension leaves type empty.
                        if (downUrl.contains(".pdf")) {
                            type = "pdf";
                        } else if (downUrl.contains(".doc") && !downUrl.contains(".docx")) {
                            type = "doc";
                        } else if (downUrl.contains(".docx")) {
                            type = "docx";
                        } else if (downUrl.contains(".ppt") && !downUrl.contains(".pptx")) {
                            type = "ppt";
                        } else if (downUrl.contains(".pptx")) {
                            type = "pptx";
                        } else if (downUrl.contains(".xls") && !downUrl.contains(".xlsx")) {
                            type = "xls";
                        } else if (downUrl.contains(".xlsx")) {
                            type = "xlsx";
                        }
                        Attachment attachment = new Attachment($);
                        attachment.setName(key);
                        attachment.setSize("1");
                        attachment.setType(type);
                        attachment.setUrl(downUrl);
                        Intent it = new Intent(getBaseContext(), ReadFileActivity.class);
                        it.putExtra("attachment", attachment);
                        startActivity(it);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }



            }else if(url.contains("openVideo")){
                // Unlike readFile, the video path is passed on without URL decoding.
                String u = url.split("url=")[1];
                Intent intent = new Intent(getBaseContext(), VideoPlayActivity.class);
                intent.putExtra("path",u);
                startActivity(intent);

            }else{
                return false;
            }
            // A bridge link handled above is consumed; any other URL the WebView loads itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // Runs for every page that finishes, pairing with openLoading in onCreate.
            $.closeLoading();

        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

    };




}
