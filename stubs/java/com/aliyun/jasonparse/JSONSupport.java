// Stand-in for the Aliyun short-video SDK, which can't be had: its JSON reader/writer, handed on
// to Gson.
package com.aliyun.jasonparse;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class JSONSupport {

    private final Gson mGson = new Gson();

    public <T> T readValue(File file, Class<T> cls) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            return mGson.fromJson(reader, cls);
        } finally {
            reader.close();
        }
    }

    public <T> T readValue(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }

    public void writeValue(File file, Object value) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            mGson.toJson(value, writer);
        } finally {
            writer.close();
        }
    }

    public String writeValue(Object value) {
        return mGson.toJson(value);
    }
}
