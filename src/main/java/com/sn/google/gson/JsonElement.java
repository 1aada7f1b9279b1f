package com.sn.google.gson;

/**
 * Base type of a JSON tree node, as passed to the serializer and deserializer interfaces.
 */
public abstract class JsonElement {
}
