/*
 * Builds an instance of T for a requested reflective Type.
 */
package com.sn.google.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {

    T createInstance(Type type);
}
