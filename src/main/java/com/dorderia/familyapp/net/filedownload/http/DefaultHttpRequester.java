/*
 * Implements HttpRequester with the platform HttpURLConnection. open creates the connection and
 * reads the status, and the other methods work on that same connection until close drops it.
 */
package com.dorderia.familyapp.net.filedownload.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpRequester over HttpURLConnection, following redirects.
 */
public class DefaultHttpRequester implements HttpRequester {

    private HttpURLConnection mConnection;

    @Override
    public int open(String url, int connectTimeout, int readTimeout) throws IOException {
        mConnection = (HttpURLConnection) new URL(url).openConnection();
        mConnection.setConnectTimeout(connectTimeout);
        mConnection.setReadTimeout(readTimeout);
        mConnection.setInstanceFollowRedirects(true);
        return mConnection.getResponseCode();
    }

    @Override
    public long getContentLength() {
        // HttpURLConnection reports -1 both for an unknown length and for one above
        // Integer.MAX_VALUE.
        return mConnection == null ? -1 : mConnection.getContentLength();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Needs a prior successful open; before that the connection is null.
        return mConnection.getInputStream();
    }

    @Override
    public void close() {
        // Repeated calls do nothing, because the field is cleared after the first disconnect.
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }
}
