/*
 * Passes the timeout call straight to the given MyInterface and adds no logic.
 */
package com.utils;

public class TimeOutUtil {

    public void doTimeOutLogic(MyInterface myInterface) {
        myInterface.doTimeOutLogic();
    }
}
