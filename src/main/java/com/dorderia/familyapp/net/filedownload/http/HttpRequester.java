/*
 * Lets the downloader's HTTP transport be swapped. Call open first, then getContentLength and
 * getInputStream, and always call close last.
 */
package com.dorderia.familyapp.net.filedownload.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP GET of a file: open it, read its length and body, then close it.
 */
public interface HttpRequester {

    /**
     * Sends the request and returns the HTTP status code.
     */
    int open(String url, int connectTimeout, int readTimeout) throws IOException;

    /**
     * The body length in bytes, or -1 when the server did not say.
     */
    long getContentLength();

    /**
     * Valid only after open; the caller closes the returned stream.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Releases the connection; the downloader calls it on every path, including failures.
     */
    void close();
}
