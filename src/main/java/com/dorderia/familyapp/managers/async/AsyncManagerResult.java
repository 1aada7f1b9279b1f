/*
 * Holds one request's outcome as a success flag, a message and a result object, all fixed at
 * construction. Callers read a short payload through getMessage and a structured one through
 * either getResult.
 */
package com.dorderia.familyapp.managers.async;

/**
 * The outcome of a request: success or failure, a message (the error text, or a short payload such
 * as a URL or a count) and an optional result object.
 */
public class AsyncManagerResult {

    boolean success;
    String message;
    Object result;

    public AsyncManagerResult(boolean success, String message, Object result) {
        this.success = success;
        this.message = message;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Never null: a missing message reads as "".
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public Object getResult() {
        return result;
    }

    /**
     * The result cast to cls; throws ClassCastException when it is of another type.
     */
    public <T> T getResult(Class<T> cls) {
        // For a null result the cast returns null instead of throwing.
        return cls.cast(result);
    }
}
