// Stand-in for the Tencent X5 (TBS) web view SDK, which can't be had: the result callback of
// WebView.evaluateJavascript, handed on to android.webkit.ValueCallback by WebView.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
