package com.dorderia.familyapp.network;

/**
 * Standalone, not a CFBaseResponse, though it reuses the errMsg and isSuccess names.
 */
public class AppVersionResponse {

    /**
     * message :
     * data : {"versionName":"2","downloadUrl":"http://files.example/android/app.apk","updateLog":"Fixed bugs","versionCode":2,"forceInstall":"true","appID":"dorderia.online","appName":"DordeRia-Dev"}
     * isSuccess : true
     * errMsg : null
     */

    public AppVersionResponse.Data data;
    public String errMsg;
    public boolean isSuccess;
    public String message;


    public static class Data {
        /**
         * versionName : 1
         * downloadUrl : http://files.example/app.apk
         * updateLog : Fixed bugs
         * versionCode : 1
         * forceInstall : true
         * appID : dorderia.online
         * appName : DordeRia
         */

        public String versionName;
        public String downloadUrl;
        public String updateLog;
        /**
         * versionCode is numeric, unlike versionName, which is plain text.
         */
        public int versionCode;
        /**
         * forceInstall arrives as a string such as "true", not a boolean, so callers compare text.
         */
        public String forceInstall;
        public String appID;
        public String appName;
    }



}
