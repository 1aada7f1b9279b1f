// Stand-in for the Tencent X5 (TBS) web view SDK, which can't be had: a resource request seen by
// WebViewClient.shouldInterceptRequest (WebView wraps the android.webkit one).
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceRequest {
}
