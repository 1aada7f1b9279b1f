/*
 * The result travels untyped, so onFinish must cast it back to whatever run() returned.
 */
package com.sn.interfaces;

/**
 * run() works on a background thread; onFinish gets its result on the UI thread.
 */
public interface SNThreadListener {
    Object run();

    void onFinish(Object result);
}
