package com.dorderia.familyapp.event;

/**
 * eventBus messages
 */

public class EventBusCode {
    /**
     * Codes are distinct ints counting up from 1000. A new code needs a value not already used
     * here.
     */
    public static final int JS_UPDATE_CODE = 1000; // js code update
    public static final int JS_NOT_UPDATE_CODE = 1001; // js code not update
    public static final int JS_ERROR = 1002; // js error, can not request js code
    public static final int ZIP_UNZIP_FINISH = 1003; // js extract finished
    public static final int ZIP_UNZIP_ERROR = 1004; // js extract error
    public static final int REFRESH_MOMENT_LIST = 1005; // refresh the moment list
}
