/*
 * Result of a third-party share: status, error text and share details.
 */
package com.dorderia.familyapp.service;

public class WXShareResponse {
    public boolean success;
    public String error;

    public String title;
    public String logo;
    public String url;
    public String content;
}
