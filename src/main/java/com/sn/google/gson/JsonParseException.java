/*
 * Unchecked exception, so callers need not declare it; its constructors pass the message and cause
 * to RuntimeException.
 */
package com.sn.google.gson;

/**
 * Unchecked error raised when JSON input can't be converted.
 */
public class JsonParseException extends RuntimeException {

    public JsonParseException(String msg) {
        super(msg);
    }

    public JsonParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
