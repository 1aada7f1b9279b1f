package com.dorderia.familyapp.views.download;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 数据请求和文件下载接口
 */
public interface HttpManager extends Serializable {

    /**
     * 异步GET请求
     *
     * @param url      url
     * @param params   参数
     * @param callBack 回调
     */
    void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack);

    /**
     * 异步POST请求
     *
     * @param url      url
     * @param params   参数
     * @param callBack 回调
     */
    void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack);

    /**
     * 下载文件
     *
     * @param url          url
     * @param fileDir      文件存储的文件夹路径
     * @param fileName     文件名称
     * @param fileCallback 回调
     */
    void download(@NonNull String url, @NonNull String fileDir, @NonNull String fileName, @NonNull FileCallback fileCallback);

    /**
     * 请求回调
     */
    interface Callback {

        void onResponse(String response);

        /**
         * Errors arrive as a message string, so callers get no exception type.
         */
        void onError(String error);
    }

    /**
     * 下载回调
     */
    interface FileCallback {

        void onBefore();

        /**
         * total is a long, so sizes beyond the int range still fit.
         */
        void onProgress(float progress, long total);

        void onResponse(File file);

        void onError(String error);
    }
}
