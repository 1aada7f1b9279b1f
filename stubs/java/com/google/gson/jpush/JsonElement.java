// Stand-in for the JMessage SDK's repackaged Gson (can't be had): hands on to com.google.gson.
package com.google.gson.jpush;

public class JsonElement {

    final com.google.gson.JsonElement delegate;

    JsonElement(com.google.gson.JsonElement delegate) {
        this.delegate = delegate;
    }

    /** Wraps a Gson element in the matching type of this package. */
    public static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        if (element.isJsonPrimitive()) {
            return new JsonPrimitive(element.getAsJsonPrimitive());
        }
        // Anything neither object nor primitive, such as an array, comes back as a plain
        // JsonElement.
        return new JsonElement(element);
    }

    /** The Gson element this one stands for. */
    public com.google.gson.JsonElement unwrap() {
        return delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
