package com.dorderia.familyapp.net.rxdownload;

/**
 * description：下载文件的回调
 */

public interface DownLoadInterface {
    /**
     * 下载进度
     *
     * @param i 整数的进度
     */
    void progress(int i);

    /**
     * 下载出错
     *
     * @param msg 错误原因
     */
    void error(String msg);

    /**
     * 下载完成
     *
     */
    void complete(String object);

    /**
     * 停止下载
     */
    void paused();
}
