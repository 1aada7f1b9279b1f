/*
 * Shows a share preview page for a moment in a web view, captures the page's HTML, uploads it as a
 * file and shares the returned link to the platform given in the "share" extra. onCreate sets the
 * title and language, wires the buttons and starts two independent requests. request() fetches the
 * share data whose shareUrl loads into the web view, and share() posts a share record whose reply
 * is only logged. Injected JavaScript sends the page HTML to InJavaScriptLocalObj, which keeps it
 * in htmlstr. The share button writes htmlstr to FAindex.html and uploads it, and on success
 * shareMomentSuccess builds the link card and closes the activity.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.service.WXShareData;
import com.dorderia.familyapp.service.WXShareService;
import com.dorderia.familyapp.views.X5WebView;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.utils.MyInterface;
import com.utils.ToastUtils;
import com.utils.UploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WXShareViewActivity extends BaseActivity{


    //标题
    @SNInjectElement(id = R.id.tv_share_title)
    SNElement titleTv;
    //关闭按钮
    @SNInjectElement(id = R.id.btn_close)
    SNElement backBtn;
    //分享按钮
    @SNInjectElement(id = R.id.btn_ok)
    SNElement shareBtn;

    //分享页面
    @SNInjectElement(id = R.id.wv_share)
    SNElement webview;

    private SHARE_MEDIA share_media;//分享平台
    private WXShareData WXData ;//前端data页面数据
    private String htmlstr ;//html页面
    private String lang;//分享语言
    @Override
    public int onLayout() {
        return R.layout.activity_share_weixin;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "share" extra must be present. The title uses one string for SHARE_MEDIA.WEIXIN and
        // the other string for any other platform.
        share_media = (SHARE_MEDIA) getIntent().getSerializableExtra("share");
        titleTv.text(share_media.equals(SHARE_MEDIA.WEIXIN) ? getString(R.string.share_weixin) : getString(R.string.share_weixin_circle));
        // Only an exact "en" cache language selects English; every other value, such as "fr" or
        // "zh", maps to "zh-Hans".
        lang = Cache.instance($).getCurrentCache().getlanguage().equals("en") ? "en" : "zh-Hans";
        init();
        // request() and share() both queue asynchronous calls, so their replies may arrive in
        // either order; the share button does nothing until request() succeeds.
        request();
        share();
    }
    
    private void init() {
        backBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        shareBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Nothing to share until request() has brought the share data.
                if (WXData != null) {
                    savePackageFile();
                }
            }
        });
    }

    /**
     * Sends userid, classid and momentid from the intent extras, plus usertype "2", as a JSON body
     * to the moment API host. The reply is only logged and does not feed the share flow.
     */
    private void share() {
        String baseUrl = AppConfig.getMomentApiHost();
        Map<String, Object> request = new HashMap<>();
        request.put("userid",getIntent().getStringExtra("userId"));
        request.put("classid",getIntent().getStringExtra("classId"));
        request.put("momentid",getIntent().getStringExtra("momentId"));
        request.put("usertype","2");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                new Gson().toJson(request));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        WXShareService shareService = retrofit.create(WXShareService.class);

        Call<WXShareData> call = shareService.createMomentShare(body);

        call.enqueue(new Callback<WXShareData>() {
            @Override
            public void onResponse(Call<WXShareData> call, Response<WXShareData> response) {
                Log.i("createMomentShare","success");
            }

            @Override
            public void onFailure(Call<WXShareData> call, Throwable t) {
                t.printStackTrace();
                Log.e("createMomentShare","error");
            }
        });
    }

    /**
     * Fetches the share data with a path built from the momentId and userId extras, an appId and
     * the chosen language; a successful reply is kept and may load the preview.
     */
    private void request(){
        String baseUrl = AppConfig.getShareHost();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        WXShareService shareService = retrofit.create(WXShareService.class);

        Call<WXShareData> call = shareService.getShareData("/moment/share?momentId="+getIntent().getStringExtra("momentId")+"&userId="+getIntent().getStringExtra("userId")+"&appId=YOUR_APP_ID&language="+lang);

        call.enqueue(new Callback<WXShareData>() {
            @Override
            public void onResponse(Call<WXShareData> call, Response<WXShareData> response) {
                // A null body, such as one from a non-success HTTP status, is ignored; a body with
                // isSuccess false has its message shown as a toast.
                WXShareData shareData = response.body();
                if (shareData!=null) {
                    if (shareData.isSuccess){
                        // Setting WXData is what enables the share button; the web view loads only
                        // when the payload also carries data.
                        WXData = shareData;
                        if (WXData.data != null){
                            initWebView();
                        }
                    }else{
                        ToastUtils.showToast(getBaseContext(),shareData.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<WXShareData> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Loads the share page only when shareUrl is non-empty, registers the bridge object and keeps
     * navigation inside this web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (!TextUtils.isEmpty(WXData.data.shareUrl)){
            // language and appId are appended with "&", so shareUrl is expected to carry a query
            // string already.
            webview.toView(X5WebView.class).loadUrl(WXData.data.shareUrl+"&language="+lang+"&appId=YOUR_APP_ID");
            // Registered under "java_obj", the name the injected script calls as window.java_obj.
            webview.toView(X5WebView.class).addJavascriptInterface(new WXShareViewActivity.InJavaScriptLocalObj(), "java_obj");
            webview.toView(X5WebView.class).setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);

                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Every link loads in the same web view and is reported as handled, so no
                    // outside browser opens.
                    webView.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView webView, String url) {
                    // When a page finishes, this script passes the html element's inner HTML to
                    // showSource, which replaces htmlstr with the current page.
                    webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                    super.onPageFinished(webView, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                    try {
                        // The same script also runs on each intercepted resource request, so
                        // htmlstr can refresh while the page loads; any error is printed, and the
                        // request continues normally.
                        webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                }
            });
        }
    }
    /**
     * 分享回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failure reasons are shown to the user as a toast; start, result and cancel have no
            // handling.
            ToastUtils.showToast(getBaseContext(),t.getMessage().toString());
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the resources the share SDK holds for this context when the activity goes away.
        UMShareAPI.get(getBaseContext()).release();
    }

    //分享回调判断
    public void shareMomentSuccess(String htmlpath) {
        // htmlpath is the link message from the upload result; the card uses it as the URL and
        // takes its title, description and thumbnail from the share data.
        UMImage thumbImage;
        // Falls back to the launcher icon when no share image is given; otherwise the image comes
        // from the shareImage URL.
        if (TextUtils.isEmpty(WXData.data.shareImage)){
            thumbImage = new UMImage(getBaseContext(), R.mipmap.ic_launcher);//资源文件
        }else{
            thumbImage = new UMImage(getBaseContext(), WXData.data.shareImage);//网络图片
        }
        UMWeb web = new UMWeb(htmlpath);
        web.setTitle(WXData.data.shareTitle);//标题
        web.setThumb(thumbImage);  //缩略图
        web.setDescription(WXData.data.shareContent);//描述
        new ShareAction(WXShareViewActivity.this)
                .setPlatform(share_media)//传入平台
                .setCallback(shareListener)//回调监听器
                .withMedia(web)//分享内容
                .share();
        // The activity finishes right after the share request is issued; results reach
        // shareListener.
        finish();
    }

    /**
     * Writes the captured HTML to FAindex.html under SampleApp/html on external storage, replacing
     * any earlier copy, then uploads the file whatever the write outcome.
     */
    private void savePackageFile() {
        File htmlDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "/SampleApp/html/");
        //判断目录是否存在
        if (!htmlDir.exists()) {
            htmlDir.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "/SampleApp/html/", "FAindex.html");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // getBytes() uses the platform default charset. If htmlstr is still null because no
            // page has reported yet, this throws, the exception is printed, and the finally block
            // still uploads the file.
            byte[] bytes = htmlstr.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On success the result message is the link passed to shareMomentSuccess; on failure
            // the loading indicator closes and the message is shown with an empty timeout
            // callback.
            UploadUtil.instance($).uploadShareWX(file, new AsyncManagerListener() {
                @Override
                public void onResult(AsyncManagerResult result) {

                    if (result.isSuccess()) {
                        shareMomentSuccess(result.getMessage());
                    } else {
                        $.closeLoading();
                        showErrorMsg(result.getMessage(), new MyInterface() {
                            @Override
                            public void doTimeOutLogic() {

                            }
                        });
                    }

                }
            });
        }

    }

    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            htmlstr = html;
        }
    }
}
