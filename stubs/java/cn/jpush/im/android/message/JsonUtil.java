// Stand-in for the JMessage SDK's JSON helper (the SDK can't be had): Gson, which also reads and writes the
// com.google.gson.jpush element types.
package cn.jpush.im.android.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.jpush.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class JsonUtil {

    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (!JsonElement.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<JsonElement>() {
                @Override
                public void write(JsonWriter out, JsonElement value) throws IOException {
                    Streams.write(value == null ? com.google.gson.JsonNull.INSTANCE : value.unwrap(), out);
                }

                @Override
                public JsonElement read(JsonReader in) throws IOException {
                    return JsonElement.wrap(Streams.parse(in));
                }
            };
        }
    }).create();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** The object the JSON text describes, or null when the text is empty or not valid for the type. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | ClassCastException e) {
            Logger.warn("JsonUtil", "cannot read " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return fromJson(json, type);
    }

    /** A Gson element read as an object of the given type. */
    public static <T> T fromJson(com.google.gson.JsonElement json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | ClassCastException e) {
            Logger.warn("JsonUtil", "cannot read " + type.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
