/*
 * Implements HttpManager over one shared OkHttpClient. asyncGet and asyncPost build a request and
 * pass it to enqueue, while download streams a response body into a file. Every outcome is handed
 * to the main thread through onMain, with postError and postFileError as the failure paths. Errors
 * in building a request go through the same posted callbacks instead of being thrown, so callers
 * always hear back asynchronously. Calls are independent; the only shared state is the lazily
 * built client.
 */
package com.dorderia.familyapp.views.download.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.dorderia.familyapp.views.download.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The HttpManager of the app update, on OkHttp: requests and downloads run on OkHttp's threads and
 * every callback comes on the main thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    /**
     * Built on first use and reused, so all calls share one connection pool and dispatcher.
     */
    private static OkHttpClient sClient;

    /**
     * synchronized so that two first calls from different threads cannot build two clients.
     */
    static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    static void onMain(Runnable runnable) {
        // A new Handler per post is enough, since each one only forwards a single Runnable to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for malformed urls and for schemes other than http and https.
        // That case becomes a posted error instead of an exception.
        if (httpUrl == null) {
            postError(callBack, "Bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Params are added after any query the url already has, and HttpUrl percent-encodes
            // them.
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request request;
        try {
            // Request.Builder.url(String) throws IllegalArgumentException for an unparsable url;
            // its message is posted as the error.
            request = new Request.Builder().url(url).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            postError(callBack, e.getMessage());
            return;
        }
        enqueue(request, callBack);
    }

    void enqueue(Request request, final Callback callBack) {
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callBack, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here, on OkHttp's thread, before anything is posted. A
                    // missing body becomes "", and an error reply keeps its text, as in "HTTP 500
                    // " followed by the body.
                    final String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        postError(callBack, "HTTP " + response.code() + " " + body);
                        return;
                    }
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    postError(callBack, e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early error return above.
                    response.close();
                }
            }
        });
    }

    static void postError(final Callback callBack, final String error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callBack.onError(error);
            }
        });
    }

    @Override
    public void download(@NonNull String url, @NonNull String fileDir, @NonNull String fileName, @NonNull final FileCallback fileCallback) {
        // Runs on the calling thread before the request is even built, so the caller sees it at
        // once.
        fileCallback.onBefore();
        final File dir = new File(fileDir);
        final File file = new File(dir, fileName);
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            postFileError(fileCallback, e.getMessage());
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFileError(fileCallback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // A failed status or a missing body is reported with only the status code, for
                    // example "HTTP 404", and no file is written.
                    if (!response.isSuccessful() || body == null) {
                        postFileError(fileCallback, "HTTP " + response.code());
                        return;
                    }
                    // The folder is created only once a good response has arrived, and only if it
                    // is not already a directory.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        postFileError(fileCallback, "Cannot create " + dir);
                        return;
                    }
                    // contentLength is -1 when the server sends no length. Then total > 0 fails
                    // and no progress is posted, but the file is still written.
                    final long total = body.contentLength();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                final float progress = (float) done / total;
                                int percent = (int) (progress * 100);
                                // Progress is posted only when the whole percent changes, so there
                                // are at most about 101 posts however many reads there are. With
                                // total 1,000,000 bytes, the first 8192-byte read posts 0, the
                                // second (16,384 bytes) posts 1, and a read that stays within the
                                // same percent posts nothing.
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    onMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            fileCallback.onProgress(progress, total);
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        // The file stream is closed even if a read or write fails; the input
                        // stream is closed with the response below.
                        out.close();
                    }
                    // Posted only after the loop has ended and the stream is closed, so the file
                    // is complete when onResponse sees it.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            fileCallback.onResponse(file);
                        }
                    });
                } catch (IOException e) {
                    postFileError(fileCallback, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    static void postFileError(final FileCallback fileCallback, final String error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                fileCallback.onError(error);
            }
        });
    }
}
