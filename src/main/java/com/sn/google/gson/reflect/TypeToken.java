package com.sn.google.gson.reflect;

/**
 * Names a generic type T for a TypeAdapterFactory.
 */
public class TypeToken<T> {
}
