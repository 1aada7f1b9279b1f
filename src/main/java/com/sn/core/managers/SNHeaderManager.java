/*
 * Copies the name and value of each HTTP client response header into the framework's SNHeader
 * model.
 */
package com.sn.core.managers;

import com.sn.models.SNHeader;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * Converts the HTTP client's response headers into SNHeader lists.
 */
public class SNHeaderManager {

    public static ArrayList<SNHeader> parse(Header[] headers) {
        ArrayList<SNHeader> list = new ArrayList<SNHeader>();
        // A null array yields an empty list, never null; order and duplicates are kept.
        if (headers != null) {
            for (Header header : headers) {
                list.add(new SNHeader(header.getName(), header.getValue()));
            }
        }
        return list;
    }
}
