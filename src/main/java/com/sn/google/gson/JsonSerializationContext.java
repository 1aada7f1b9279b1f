/*
 * Turns an object into a JsonElement, with an overload that takes its Type explicitly.
 */
package com.sn.google.gson;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
    JsonElement serialize(Object src);

    JsonElement serialize(Object src, Type typeOfSrc);
}
