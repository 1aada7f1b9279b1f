package com.dorderia.familyapp.tbs;

import com.tencent.smtt.sdk.ValueCallback;

/**
 * Shortcut calls that take a js method name instead of a full script, optionally with string
 * arguments and a result callback.
 */
public interface QuickCallJs {
	/**
	 * 使用简捷方式调用js方法
	 *
	 * @param script method name
	 */
	void quickCallJs(String script);

	/**
	 * 使用简捷方式调用js方法
	 *
	 * @param script method name
	 * @param params method`s param,
	 */
	void quickCallJs(String script, String... params);

	/**
	 * 使用简捷方式调用js方法
	 *
	 * @param script method name
	 * @param callback f method to be parsed in callback
	 * @param params method`s param
	 */
	void quickCallJs(String script, ValueCallback<String> callback, String... params);
}
