// Stand-in for the JMessage SDK's repackaged Gson (can't be had): hands on to com.google.gson.JsonPrimitive.
package com.google.gson.jpush;

public final class JsonPrimitive extends JsonElement {

    JsonPrimitive(com.google.gson.JsonPrimitive delegate) {
        super(delegate);
    }

    public long getAsLong() {
        return delegate.getAsLong();
    }
}
