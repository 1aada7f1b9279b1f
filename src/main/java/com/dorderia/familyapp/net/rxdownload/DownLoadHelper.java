/*
 * Builder-style wrapper around RxDownload. Callers set the URL, local path, file name, listener
 * and an optional transformer, then call download. download subscribes and forwards progress,
 * errors and completion to the listener on the Android main thread. The subscription is kept so
 * pause or stop can cancel it, and reuse starts a fresh download with the same settings. A shared
 * RxDownload configuration is built once, by the first instance created.
 */
package com.dorderia.familyapp.net.rxdownload;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import rxdownload.RxDownload;
import rxdownload.entity.DownloadStatus;

/**
 * explain：下载文件工具类
 */

public class DownLoadHelper {
    private Context mContext;
    private String mUrl;//下载路径
    private String mPath;//下载到文件的本地地址
    private String mFileName;//下载到目标文件的名字
    private Disposable disposable;//下载订阅后的取消订阅
    private DownLoadInterface downLoadInterface;//下载的监听回调接口
    private ObservableTransformer observableTransformer;//下载线程的控制，可以分组取消订阅
    //全局共享的下载配置
    private static RxDownload rxDownload;

    /**
     * 如果想使用组别，必须每次创建一个实例
     *
     * @return 实例
     */
    public static DownLoadHelper newInstance(Context context) {
        return new DownLoadHelper(context);
    }

    public DownLoadHelper(Context context) {
        this.mContext = context;

        // The field is static, so the first constructor call sets 8 threads, 3 retries and 10
        // concurrent downloads, and every later instance skips this step.
        if (rxDownload == null) {
            rxDownload = RxDownload.getInstance(mContext)
                    .maxThread(8)//设置线程池的线程数量
                    .maxRetryCount(3)//设置最大的重试次数
                    .maxDownloadNumber(10);//设置最大下载数量
        }
    }

    //        下载路径
    public DownLoadHelper url(String url) {
        this.mUrl = url;
        return this;
    }

    //        下载到本地的路径
    public DownLoadHelper path(String path) {
        this.mPath = path;
        return this;
    }

    //       下载后保存到目标文件的文件名字，如：aa.jpg
    public DownLoadHelper fileName(String fileName) {
        this.mFileName = fileName;
        return this;
    }

    //       下载的监听回调
    public DownLoadHelper listener(DownLoadInterface listener) {
        this.downLoadInterface = listener;
        return this;
    }

    //   组别，按实例设置，不静态
    public DownLoadHelper compose(ObservableTransformer observableTransformer) {
        this.observableTransformer = observableTransformer;
        return this;
    }

    /**
     * 暂停
     */
    public void pause() {
        // Disposing stops delivery of progress and completion to this helper. The paused callback
        // fires even when nothing was running.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (downLoadInterface != null) {
            downLoadInterface.paused();
        }
    }

    /**
     * 重启，重新开始下载
     */
    public void reuse() {
        // Starts a new subscription with the stored url, path and file name, and only the newest
        // disposable is kept.
        download();
    }

    //停止，等同于暂停
    public void stop() {
        pause();
    }

    /**
     * 开始下载的方法
     */
    public DownLoadHelper download() {
        // The url is checked before the path, so when both are empty only "url is null" is
        // reported. In either error case nothing is subscribed and this is still returned.
        if (TextUtils.isEmpty(mUrl)) {
            if (downLoadInterface != null) {
                downLoadInterface.error("url is null");
            }
        } else if (TextUtils.isEmpty(mPath)) {
            if (downLoadInterface != null) {
                downLoadInterface.error("path is null");
            }
        } else {
            Observable<DownloadStatus> downloadStatusObservable =
                    RxDownload.getInstance(mContext)
                            .download(mUrl, mFileName, mPath);
            if (observableTransformer != null) {
                downloadStatusObservable = downloadStatusObservable.compose(observableTransformer);
            }
            // Storing the disposable lets pause cancel this run. Calling download again overwrites
            // it, so only the latest subscription can then be cancelled.
            disposable = downloadStatusObservable
                    .subscribeOn(Schedulers.newThread())//在新的线程中进行订阅
                    .observeOn(AndroidSchedulers.mainThread())//成功后在主线程中显示进度
                    .subscribe(new Consumer<DownloadStatus>() {
                        @Override
                        public void accept(DownloadStatus downloadStatus) throws Exception {
                            if (downLoadInterface != null) {
                                // The percentage is truncated, not rounded: 42.9 reports 42.
                                downLoadInterface.progress((int) downloadStatus.getPercentNumber());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (downLoadInterface != null) {
                                // The message can be null for throwables created without one.
                                downLoadInterface.error(throwable.getMessage());
                            }
                        }
                    }, new Action() {//完成
                        @Override
                        public void run() throws Exception {
                            if (downLoadInterface != null) {
                                // Completion reports the configured file name, which is null if
                                // fileName was never set.
                                downLoadInterface.complete(mFileName);
                            }
                        }
                    });
        }
        return this;
    }

}
