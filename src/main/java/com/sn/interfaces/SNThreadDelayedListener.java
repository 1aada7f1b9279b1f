/*
 * No arguments and no result: only the moment of the call matters.
 */
package com.sn.interfaces;

/**
 * Called on the UI thread once the delay has passed.
 */
public interface SNThreadDelayedListener {
    void onFinish();
}
