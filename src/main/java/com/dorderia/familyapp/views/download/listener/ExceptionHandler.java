/*
 * A single-method callback that takes an exception raised elsewhere.
 */
package com.dorderia.familyapp.views.download.listener;

public interface ExceptionHandler {

    void onException(Exception e);

}
