/*
 * Factory implementation that returns a new DefaultHttpRequester on every call.
 */
package com.dorderia.familyapp.net.filedownload.http;

public class DefaultHttpRequesterFactory implements HttpRequesterFactory {

    @Override
    public HttpRequester createHttpRequester() {
        return new DefaultHttpRequester();
    }
    
}
