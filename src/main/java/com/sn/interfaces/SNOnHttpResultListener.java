/*
 * SNManager's ResultHandler calls one of these per response, after logging it; a failure with no
 * body passes the error's text as body.
 */
package com.sn.interfaces;

import com.sn.models.SNHeader;

import java.util.ArrayList;

/**
 * HTTP result callbacks, called on the UI thread with the decoded body.
 */
public interface SNOnHttpResultListener {
    void onSuccess(int statusCode, ArrayList<SNHeader> headers, String body);

    void onFailure(int statusCode, ArrayList<SNHeader> headers, String body);
}
