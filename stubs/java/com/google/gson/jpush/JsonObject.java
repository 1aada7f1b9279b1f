// Stand-in for the JMessage SDK's repackaged Gson (can't be had): hands on to com.google.gson.JsonObject.
package com.google.gson.jpush;

public final class JsonObject extends JsonElement {

    JsonObject(com.google.gson.JsonObject delegate) {
        super(delegate);
    }

    public boolean has(String memberName) {
        return ((com.google.gson.JsonObject) delegate).has(memberName);
    }

    public JsonPrimitive getAsJsonPrimitive(String memberName) {
        com.google.gson.JsonPrimitive p = ((com.google.gson.JsonObject) delegate).getAsJsonPrimitive(memberName);
        return p == null ? null : new JsonPrimitive(p);
    }
}
