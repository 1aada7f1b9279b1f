/*
 * Holds two process-wide boolean flags in one lazily created instance, read and written through
 * getters and setters.
 */
package com.utils;

public class LogicUtil {
    private static LogicUtil instance = null;
    /**
     * Both flags start false, and they are public, so code can read or set them directly as well
     * as through the accessors.
     */
    public boolean isInMessage = false;
    public boolean isRefreshMessage = false;

    /**
     * The class lock covers both the null check and the creation, so concurrent first calls still
     * create only one instance.
     */
    public static LogicUtil getInstance() {
        synchronized (LogicUtil.class) {
            if (instance == null) {
                instance = new LogicUtil();
            }
        }

        return instance;
    }

    public boolean getRefreshMessage() {
        return isRefreshMessage;
    }

    public void setRefreshMessage(boolean refreshMessage) {
        this.isRefreshMessage = refreshMessage;
    }


    public boolean getInMessage() {
        return isInMessage;
    }

    public void setInMessage(boolean inMessage) {
        this.isInMessage = inMessage;
    }
}
