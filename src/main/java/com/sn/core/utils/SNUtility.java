/*
 * Helper instance whose methods each stand alone, except that they share one main-looper Handler.
 * threadRun and threadDelayed use that Handler to deliver work on the UI thread, and interval
 * returns a fresh timer on each call. The parse helpers return null on bad input instead of
 * throwing.
 */
package com.sn.core.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.sn.interfaces.SNThreadDelayedListener;
import com.sn.interfaces.SNThreadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers reached as $.util: strings, JSON, dates, logging, bitmaps, threads and the HTTP client.
 */
public class SNUtility {
    /**
     * Static, so every SNUtility shares one Handler bound to the main looper.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean strIsNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public boolean strIsNotNullOrEmpty(String s) {
        return !strIsNullOrEmpty(s);
    }

    /**
     * Replaces {0}, {1}... with the plain String.valueOf of each argument.
     */
    public String strFormat(String pattern, Object... args) {
        // A null pattern or a null argument array returns the pattern unchanged.
        if (pattern == null || args == null) {
            return pattern;
        }
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            // Example: strFormat("{0} of {1}", 3, 10) gives "3 of 10"; a null argument becomes
            // "null".
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /**
     * True when o has key and its value is not JSON null.
     */
    public boolean jsonNotIsNullOrNoHas(JSONObject o, String key) {
        // has alone is not enough, because a key whose value is JSON null still counts as present.
        return o != null && o.has(key) && !o.isNull(key);
    }

    /**
     * Parses a JSON object; null for null, empty or malformed text.
     */
    public JSONObject jsonParse(String json) {
        if (strIsNullOrEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public Calendar dateNow() {
        return Calendar.getInstance();
    }

    public String dateToString(Calendar c, String pattern) {
        // Builds a new SimpleDateFormat on each call, in the default locale.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    public void logDebug(Class<?> tag, String msg) {
        // The tag is the class's simple name; String.valueOf turns a null message into "null".
        Log.d(tag.getSimpleName(), String.valueOf(msg));
    }

    public void logInfo(Class<?> tag, String msg) {
        Log.i(tag.getSimpleName(), String.valueOf(msg));
    }

    /**
     * The bitmap as JPEG bytes.
     */
    public byte[] byteParse(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses quality 100; JPEG drops any alpha channel.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public String base64EncodeStr(byte[] data) {
        // NO_WRAP keeps the output on one line, with no line breaks inserted.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * A copy scaled to fit inside width x height, keeping the aspect ratio and enlarging at most
     * maxScale times.
     */
    public Bitmap imgZoom(Bitmap src, int width, int height, double maxScale) {
        // Example: 200x100 into 100x100 with maxScale 2 gives a scale of 0.5 and 100x50. 50x50
        // into 400x400 gives min(8, 2) = 2 and 100x100.
        double scale = Math.min(Math.min((double) width / src.getWidth(), (double) height / src.getHeight()), maxScale);
        // Rounded and never below 1 pixel, because createScaledBitmap rejects a zero size.
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, w, h, true);
    }

    public SNInterval interval() {
        return new SNInterval();
    }

    /**
     * listener.run() on a new thread, then listener.onFinish(result) on the UI thread.
     */
    public void threadRun(final SNThreadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If run() throws, the thread ends and onFinish is never called.
                final Object result = listener.run();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(result);
                    }
                });
            }
        }).start();
    }

    /**
     * listener.onFinish() on the UI thread after ms milliseconds.
     */
    public void threadDelayed(long ms, final SNThreadDelayedListener listener) {
        // No handle to the Runnable is kept, so a scheduled call cannot be cancelled.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        }, ms);
    }

    /**
     * A new client sending the given headers, plus Content-Type when contentType is given.
     */
    public AsyncHttpClient httpCreateAsyncHttpClient(HashMap<String, String> headers, String contentType) {
        // Creates a new client on each call. The headers follow the HashMap's iteration order, and
        // Content-Type is added last.
        AsyncHttpClient client = new AsyncHttpClient();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                client.addHeader(header.getKey(), header.getValue());
            }
        }
        if (contentType != null) {
            client.addHeader("Content-Type", contentType);
        }
        return client;
    }
}
