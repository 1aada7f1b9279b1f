/*
 * Runs JavaScript in a WebView from any thread. callJs calls the base class directly on the main
 * thread; on other threads it posts the same call to a main-looper Handler, where it re-enters
 * callJs and takes the direct path.
 */
package com.dorderia.familyapp.tbs;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * The implement of the class {@linkplain QuickCallJs}
 *
 */
public class JsAccessEntraceImpl extends BaseJsAccessEntrace {

	private WebView mWebView;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private JsAccessEntraceImpl(WebView webView) {
		super(webView);
		mWebView = webView;
	}

	/**
	 * Returns a new instance on each call, each wrapping the given WebView.
	 */
	public static JsAccessEntraceImpl getInstance(WebView webView) {

			return new JsAccessEntraceImpl(webView);

	}

	//在主线程上调用js
	private void callSafeCallJs(final String script, final ValueCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callJs(script, callback);
			}
		});
	}

	@Override
	public void callJs(final String script, final ValueCallback<String> callback) {
		if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
			callSafeCallJs(script, callback);
		} else {
			super.callJs(script, callback);
		}
	}
}
