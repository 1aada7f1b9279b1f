/*
 * Serializable base for request bodies, carrying access code, language and user id.
 */
package com.dorderia.familyapp.net;

import java.io.Serializable;

public class CFBaseRequest implements Serializable {

    public String AccessCode;

    public String language;

    public String userId;

}
