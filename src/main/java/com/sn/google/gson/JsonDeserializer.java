/*
 * Turns a JsonElement of a given Type into a T, with a deserialization context passed in.
 */
package com.sn.google.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
