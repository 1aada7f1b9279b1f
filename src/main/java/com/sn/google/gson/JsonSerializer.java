/*
 * Turns a T of a given Type into a JsonElement, with a serialization context passed in.
 */
package com.sn.google.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
