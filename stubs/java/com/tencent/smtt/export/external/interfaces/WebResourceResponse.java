// Stand-in for the Tencent X5 (TBS) web view SDK, which can't be had: a response a WebViewClient
// may return from shouldInterceptRequest (WebView turns it into the android.webkit one).
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/**
 * Nothing sets these fields; every getter gives null.
 */
public class WebResourceResponse {

    private String mMimeType;
    private String mEncoding;
    private InputStream mData;

    public String getMimeType() {
        return mMimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public InputStream getData() {
        return mData;
    }
}
