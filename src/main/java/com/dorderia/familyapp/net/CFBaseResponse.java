/*
 * Serializable base for responses, holding a numeric error code, a success flag and an error
 * message.
 */
package com.dorderia.familyapp.net;

import java.io.Serializable;

public class CFBaseResponse implements Serializable {

    public int errorCode;
    public boolean isSuccess;
    public String errMsg;

}
