/*
 * Holds the settings a download reads at its start. Each setter returns the same instance, so the
 * settings can be chained. Being Serializable, the object keeps the folder and timeouts across
 * serialization but loses the request factory, which is transient.
 */
package com.dorderia.familyapp.net.filedownload.options;

import com.dorderia.familyapp.net.filedownload.http.DefaultHttpRequesterFactory;
import com.dorderia.familyapp.net.filedownload.http.HttpRequesterFactory;

import java.io.Serializable;

/**
 * Settings of one download: the folder it is saved in, the timeouts and how requests are made.
 * AndroidDownload.applyOptions takes a copy, so changing these later does not touch a download;
 * the request factory is not copied but shared.
 */
public class AndroidDownloadOptions implements Serializable {

    /**
     * No default value; a null or empty path makes AndroidDownload fail with ERROR_ARGUMENT.
     */
    private String downloadPath;
    /**
     * Both timeouts are in milliseconds and are passed to HttpURLConnection, which treats 0 as no
     * timeout.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 30000;
    /**
     * Transient, so a deserialized copy holds null here; AndroidDownload then falls back to a new
     * default factory.
     */
    private transient HttpRequesterFactory httpRequesterFactory = new DefaultHttpRequesterFactory();

    public String getDownloadPath() {
        return downloadPath;
    }

    public AndroidDownloadOptions setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public AndroidDownloadOptions setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public AndroidDownloadOptions setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpRequesterFactory getHttpRequesterFactory() {
        return httpRequesterFactory;
    }

    public AndroidDownloadOptions setHttpRequesterFactory(HttpRequesterFactory httpRequesterFactory) {
        this.httpRequesterFactory = httpRequesterFactory;
        return this;
    }
}
