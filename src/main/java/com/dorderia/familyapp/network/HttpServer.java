/*
 * Overrides the inherited GET to send requests through an async HTTP client and turn each reply
 * into a string for a result listener. Responses are logged with httpLog before the listener is
 * told. When no listener is given nothing happens at all, including the log.
 */
package com.dorderia.familyapp.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sn.core.managers.SNHeaderManager;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;

public class HttpServer extends SNManager{
    Context context;
    public HttpServer(Object context) {
        super(context);
    }
    /**
     * Creates a new instance on every call, and nothing is cached.
     */
    public static HttpServer instence(Object context) {
        return new HttpServer(context);
    }

    @Override
    public void get(final String url, final HashMap<String, String> requestHeader, final SNOnHttpResultListener onHttpResultListener) {
        AsyncHttpClient client = util.httpCreateAsyncHttpClient(requestHeader,"application/x-www-form-urlencoded");
        // The value is in milliseconds, so requests give up after 60 seconds.
        client.setTimeout(60000);// 超时
        // The URL is used as given, so the caller must encode query values itself.
        client.setURLEncodingEnabled(false);// 关闭 URL 编码
        client.get(context, url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (onHttpResultListener != null) {
                    String r = "";
                    if (responseBody != null) {
                        try {
                            // Success bodies are decoded as UTF-8. If that charset were rejected,
                            // r would stay empty.
                            r = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    httpLog("GET", url, null, requestHeader, statusCode, r);
                    onHttpResultListener.onSuccess(statusCode, SNHeaderManager.parse(headers), r);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (onHttpResultListener != null) {
                    String r = "";
                    if (responseBody != null) {
                        // Failure bodies use the platform default charset, unlike the UTF-8
                        // decoding on success.
                        r = new String(responseBody);
                    }
                    httpLog("GET", url, null, requestHeader, statusCode, r);
                    onHttpResultListener.onFailure(statusCode, SNHeaderManager.parse(headers), r);
                }
            }
        });
    }

}
