/*
 * One generic method turns a JsonElement into a T of the given Type and may throw
 * JsonParseException.
 */
package com.sn.google.gson;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
    <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
