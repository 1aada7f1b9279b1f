/*
 * Forwards each listener registration, removal and firing call unchanged to the SNManager held in
 * $, keyed by a string.
 */
package com.dorderia.familyapp.managers.app.impls;

import android.content.Intent;

import com.dorderia.familyapp.managers.BaseManager;
import com.dorderia.familyapp.managers.app.interfaces.IAppEventListenerManager;
import com.sn.interfaces.SNAppEventListener;
import com.sn.main.SNManager;

public class AppEventListenerManager extends BaseManager implements IAppEventListenerManager {

    public AppEventListenerManager(SNManager _$) {
        super(_$);
    }

    @Override
    public void set(String key, boolean isAwayRemove, SNAppEventListener appEventListener) {
        // isAwayRemove is passed through as is; the two-argument set leaves that choice to
        // SNManager.
        $.setAppEventListener(key, isAwayRemove, appEventListener);
    }

    @Override
    public void remove(String key) {
        $.removeAppEventListener(key);

    }

    @Override
    public void set(String key, SNAppEventListener appEventListener) {
        $.setAppEventListener(key, appEventListener);
    }

    @Override
    public void fire(String key, Intent intent) {
        $.fireAppEventListener(key, intent);
    }

    @Override
    public void fire(String key) {
        // Fires with a null Intent, so listeners on this key must accept one.
        fire(key, null);
    }
}
