/*
 * Every response subclass inherits isSuccess and errMsg alongside its own data field.
 */
package chat.model;

import java.io.Serializable;

/**
 * The envelope every chat request answers with; the responses below add their typed data.
 */
public class BaseResponse implements Serializable {

    public boolean isSuccess;
    public String errMsg;

}
