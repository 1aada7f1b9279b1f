/*
 * Callback for asynchronous model requests, handed an AsyncManagerResult when a request completes.
 */
package com.dorderia.familyapp.managers.async.listeners;

import com.dorderia.familyapp.managers.async.AsyncManagerResult;

public interface AsyncManagerListener{
    void onResult(AsyncManagerResult result);
}
