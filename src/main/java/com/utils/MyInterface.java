/*
 * A callback with one no-argument method, which TimeOutUtil calls.
 */
package com.utils;

public interface MyInterface {

    public void doTimeOutLogic();
}
