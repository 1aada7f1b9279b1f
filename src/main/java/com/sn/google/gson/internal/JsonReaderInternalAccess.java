/*
 * An abstract hook, held in a mutable static INSTANCE field, that promotes a JsonReader's pending
 * name to a value.
 */
package com.sn.google.gson.internal;

import com.sn.google.gson.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader in) throws IOException;
}
