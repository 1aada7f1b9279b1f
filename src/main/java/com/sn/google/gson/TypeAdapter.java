package com.sn.google.gson;

/**
 * Converts values of T, as returned by a TypeAdapterFactory.
 */
public abstract class TypeAdapter<T> {
}
