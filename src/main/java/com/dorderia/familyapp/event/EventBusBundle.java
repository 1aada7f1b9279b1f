/*
 * Carries one event-bus message as an int code plus a Bundle that may be null. Both are set once
 * in the constructor and only read afterwards, since the class has no setters.
 */
package com.dorderia.familyapp.event;

import android.os.Bundle;

/**
 * An EventBus message: one of the EventBusCode values plus an optional bundle.
 */
public class EventBusBundle {

    private int code;
    private Bundle bundle;

    public EventBusBundle(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
