/*
 * Declares how listeners are registered per event type, optionally to run only once, removed by
 * type, and fired with or without an Intent.
 */
package com.dorderia.familyapp.managers.app.interfaces;

import android.content.Intent;

import com.sn.interfaces.SNAppEventListener;

public interface IAppEventListenerManager {

    void set(String type, SNAppEventListener listener);
    void set(String type, boolean once, SNAppEventListener listener);
    void remove(String type);
    void fire(String type);
    void fire(String type, Intent data);
}
