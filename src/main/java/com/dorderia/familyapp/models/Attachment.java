/*
 * Holds four string attributes of one attachment, with plain getters and setters.
 * BaseModel.fromJson matches JSON keys to field names, so the keys "name", "size", "type" and
 * "url" fill these fields, and renaming a field changes which key it reads.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

/**
 * A file attached to a message or opened from a web page: name, size text, type (the file
 * extension, e.g. "pdf") and download url.
 */
public class Attachment extends BaseModel {

    String name;
    String size;
    String type;
    String url;

    public Attachment(SNManager $) {
        super($);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
