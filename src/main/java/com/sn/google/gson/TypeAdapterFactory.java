/*
 * Given a Gson instance and a TypeToken, returns a TypeAdapter for that type.
 */
package com.sn.google.gson;

import com.sn.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
