/*
 * Serializable holder of four values, two URL strings, a model string and an integer build id,
 * with plain getters and setters and no other logic. Java serialization writes and restores all
 * four fields, since none is transient.
 */
package com.dorderia.familyapp.models;

import java.io.Serializable;

public class ZipModel implements Serializable{

    private String zipUrl;
    private String zipLocalUrl;
    private String zipModel;
    private int zipModelBuildId;

    public String getZipLocalUrl() {
        return zipLocalUrl;
    }

    public void setZipLocalUrl(String zipLocalUrl) {
        this.zipLocalUrl = zipLocalUrl;
    }

    public int getZipModelBuildId() {
        return zipModelBuildId;
    }

    public void setZipModelBuildId(int zipModelBuildId) {
        this.zipModelBuildId = zipModelBuildId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getZipModel() {
        return zipModel;
    }

    public void setZipModel(String zipModel) {
        this.zipModel = zipModel;
    }


}
