/*
 * Holds one family-link record: ids, type, QR source, status, timestamps, creator, image and the
 * person's names. getName orders the names by the cached Chinese-locale flag, and getRequestId
 * chooses which id to send, preferring paChildId over the record id.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class FamilyInfo extends BaseModel {

    String id;
    String userId;
    String type;
    String qRSource;
    String status;
    /**
     * Timestamps are kept as strings, exactly as they were received.
     */
    String createTime;
    String updateTime;
    String createUserId;
    String userImage;
    String firstName;
    String lastName;
    String paChildId;
    /**
     * Boxed Booleans, so they can be null when the value was never set.
     */
    Boolean isParent;
    Boolean disable;

    public FamilyInfo(SNManager $) {
        super($);

    }

    public String getPaChildId() {
        return paChildId;
    }

    public void setPaChildId(String PaChildId) {
        paChildId = PaChildId;
    }

    public String getId() {
        return id;
    }

    public void setId(String Id) {
        id = Id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String UserId) {
        userId = UserId;
    }

    public String getType() {
        return type;
    }

    public void setType(String Type) {
        type = Type;
    }

    public String getQRSource() {
        return qRSource;
    }

    public void setQRSource(String QRSource) {
        qRSource = QRSource;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String Status) {
        status = Status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String CreateTime) {
        createTime = CreateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        updateTime = UpdateTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String CreateUserId) {
        createUserId = CreateUserId;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String UserImage) {
        userImage = UserImage;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String FirstName) {
        firstName = FirstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String LastName) {
        lastName = LastName;
    }

    public Boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(Boolean IsParent) {
        isParent = IsParent;
    }

    public Boolean getDisable() {
        return disable;
    }

    public void setDisable(Boolean Disable) {
        disable = Disable;
    }

    public String getName() {
        // Joins both fields with no null or empty checks: with the Chinese flag the last name
        // comes first with no space, otherwise the form is "First Last" with one space.
        return Cache.instance($).getCurrentCache().isChinese() ? lastName + firstName : firstName + " " + lastName;
    }

    /**
     * Example: paChildId empty and id "42" give "42"; when paChildId is set, id is ignored.
     */
    public String getRequestId() {
        String id = getPaChildId();
        if (isNullStr(id)) {
            id = getId();
        }
        return id;
    }

}
