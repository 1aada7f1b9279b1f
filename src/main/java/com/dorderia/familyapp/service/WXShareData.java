/*
 * Response body for share calls: status fields plus a nested Data holding the share's URL, image,
 * title and text.
 */
package com.dorderia.familyapp.service;

public class WXShareData {

    public String message;
    public Data data;
    public boolean success;
    public boolean isSuccess;

    public static class Data {

        public String shareUrl;
        public String shareImage;
        public String shareTitle;
        public String shareContent;
    }
}
