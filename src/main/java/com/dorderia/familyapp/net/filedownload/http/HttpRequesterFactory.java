/*
 * Single-method factory interface through which HttpRequester instances are created.
 */
package com.dorderia.familyapp.net.filedownload.http;

public interface HttpRequesterFactory {

    HttpRequester createHttpRequester();
}
