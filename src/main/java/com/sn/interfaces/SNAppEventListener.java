/*
 * Single-method callback through which app events deliver their Intent.
 */
package com.sn.interfaces;

import android.content.Intent;

/**
 * Receives a named app event; data is never null.
 */
public interface SNAppEventListener {
    void onEvent(Intent data);
}
