/*
 * Returned by UpdateService.getHtmlVersion. It holds success flags, error text and a list of
 * entries, each naming a resource, its version and its download URL.
 */
package com.dorderia.familyapp.network;

import java.util.List;

public class AppHtmlVersionResponse {

    public String errMsg;
    public String error;
    public String message;
    public boolean success;

    public boolean isSuccess;
    public List<Data> data;


    public static class Data {
        /**
         * ResourceName : 1
         * Version : 1
         * Url : http://files.example/list.json
         */

        public String ResourceName;
        public String Version;
        public String Url;
    }
}
