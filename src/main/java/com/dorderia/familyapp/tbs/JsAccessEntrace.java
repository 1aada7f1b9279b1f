package com.dorderia.familyapp.tbs;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * All the Js access method should be in this class
 *
 */

public interface JsAccessEntrace extends QuickCallJs {
	/**
	 * 调用js方法
	 *
	 * @param script method name
	 */
	void callJs(String script);

	/**
	 * 调用js方法
	 *
	 * @param script method name
	 * @param callback f method to be parsed in callback  the method type is "function(String value)"
	 */
	void callJs(String script, ValueCallback<String> callback);
}
