package com.sn.google.gson.stream;

/**
 * Reader of a JSON token stream, as passed to JsonReaderInternalAccess.
 */
public class JsonReader {
}
