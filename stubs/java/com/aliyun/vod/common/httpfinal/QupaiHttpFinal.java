// Stand-in for the Aliyun short-video SDK, which can't be had: the HTTP set-up its recorder and
// uploader would share. The recorder's engine is not rebuilt, so nothing here makes requests.
package com.aliyun.vod.common.httpfinal;

public class QupaiHttpFinal {

    private static QupaiHttpFinal sInstance;

    private QupaiHttpFinal() {
    }

    public static synchronized QupaiHttpFinal getInstance() {
        if (sInstance == null) {
            sInstance = new QupaiHttpFinal();
        }
        return sInstance;
    }

    public void initOkHttpFinal() {
    }
}
