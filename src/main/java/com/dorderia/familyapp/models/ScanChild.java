/*
 * Holds a found child's id, first and last name, and picture URL. UserModel.scanAddChild builds
 * one from the response's childId, firstName, lastName and headerImage keys and passes it to the
 * listener as the result. The same field names also let BaseModel.fromJson fill it from those
 * keys.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

/**
 * A child found by a QR code or an invitation code, shown for confirmation before it is added.
 * headerImage is the child's picture URL.
 */
public class ScanChild extends BaseModel {

    String childId;
    String firstName;
    String lastName;
    String headerImage;

    public ScanChild(SNManager $) {
        super($);
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }
}
