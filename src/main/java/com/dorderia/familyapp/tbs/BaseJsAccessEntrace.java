/*
 * Runs JavaScript in a Tencent X5 WebView page, either as a raw script or as a call built from a
 * function name and arguments. Every quickCallJs overload funnels into the three-argument form,
 * which builds the call string and passes it to callJs. callJs chooses evaluateJavascript or
 * loadUrl depending on the Android version.
 */
package com.dorderia.familyapp.tbs;

import android.os.Build;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs scripts in a web view's page. quickCallJs builds "javascript:fn('a','b')" from a method
 * name and its arguments: an argument that is a JSON object or array (such as the bridge answers
 * "{bridgeName:'getUser',data:{...},callbackId:1}") goes in as it is, any other one as a quoted
 * string.
 */
public class BaseJsAccessEntrace implements JsAccessEntrace {

	private WebView mWebView;

	/**
	 * Protected, so instances come only from subclasses or this package.
	 */
	protected BaseJsAccessEntrace(WebView webView) {
		mWebView = webView;
	}

	@Override
	public void callJs(String script) {
		callJs(script, null);
	}

	/**
	 * evaluateJavascript hands the result to the callback; before Android 4.4 the script is loaded
	 * as a javascript: URL and the callback gets nothing.
	 */
	@Override
	public void callJs(String script, ValueCallback<String> callback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript(script, callback);
		} else {
			mWebView.loadUrl(script);
		}
	}

	@Override
	public void quickCallJs(String script) {
		// The cast selects the callback overload; a bare null would be ambiguous between
		// ValueCallback and String varargs.
		quickCallJs(script, (ValueCallback<String>) null);
	}

	@Override
	public void quickCallJs(String script, String... params) {
		quickCallJs(script, null, params);
	}

	@Override
	public void quickCallJs(String script, ValueCallback<String> callback, String... params) {
		// Worked example: "show" with "a'b" and "{\"x\":1}" gives javascript:show('a\'b',{"x":1}).
		// Under evaluateJavascript the leading "javascript:" parses as a JavaScript statement
		// label, so the same string works on both paths.
		StringBuilder sb = new StringBuilder("javascript:").append(script).append("(");
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(isJson(params[i]) ? params[i] : quote(params[i]));
			}
		}
		sb.append(")");
		callJs(sb.toString(), callback);
	}

	/**
	 * Checks the outer brackets first, then parses; the whole text must be one object or array.
	 * For example, "{}{}" passes the bracket check, but tokener.more() is true after the first
	 * value, so it is quoted instead.
	 */
	private static boolean isJson(String param) {
		if (param == null) {
			return false;
		}
		String text = param.trim();
		if (!(text.startsWith("{") && text.endsWith("}")) && !(text.startsWith("[") && text.endsWith("]"))) {
			return false;
		}
		try {
			JSONTokener tokener = new JSONTokener(text);
			Object value = tokener.nextValue();
			return (value instanceof JSONObject || value instanceof JSONArray) && !tokener.more();
		} catch (Exception e) {
			return false;
		}
	}

	private static String quote(String param) {
		// A null argument becomes the bare JavaScript literal null, not a quoted string.
		if (param == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("'");
		for (char c : param.toCharArray()) {
			switch (c) {
				case '\'':
					sb.append("\\'");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				// U+2028 and U+2029 end a line inside older JavaScript string literals, so they
				// are written as escapes like the newline above.
				case '\u2028':
					sb.append("\\u2028");
					break;
				case '\u2029':
					sb.append("\\u2029");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.append("'").toString();
	}
}
