package com.sn.google.gson;

/**
 * The converter handed to a TypeAdapterFactory.
 */
public final class Gson {
}
