// Stand-in for the Tencent X5 (TBS) web view SDK, which can't be had. WebView forwards the
// android.webkit.WebChromeClient progress callback to the client set on it.
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public WebChromeClient() {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
