/*
 * Produces a new T through a single no-argument construct call.
 */
package com.sn.google.gson.internal;

public interface ObjectConstructor<T> {
    T construct();
}
