/*
 * Reads "url" and "title" once in onCreate and loads the url into the X5WebView from the layout.
 * The close button just finishes the screen.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.views.X5WebView;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;

/**
 * A link from a message page ("url", with an optional "title"), opened in a web view under a
 * title bar; links inside the page open in the same view.
 */
public class MessageDetailLinkH5Activity extends BaseActivity {
    @SNInjectElement(id = R.id.tv_msg_title)
    SNElement titleTv;
    @SNInjectElement(id = R.id.btn_close)
    SNElement backBtn;
    @SNInjectElement(id = R.id.wv_msg)
    SNElement webview;
    private X5WebView mWebView;

    @Override
    public int onLayout() {
        return R.layout.activity_msg_newweb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // With no "title" extra, or an empty one, the url itself becomes the heading text.
        titleTv.text($.util.strIsNotNullOrEmpty(title) ? title : url);

        mWebView = webview.toView(X5WebView.class);
        mWebView.loadUrl(url);
    }
}
