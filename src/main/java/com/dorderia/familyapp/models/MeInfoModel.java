/*
 * Profile of the signed-in user, with a static cache of the instance loaded from the app property
 * manager. instance() always builds a new object, but getCurrentMeInfo returns the shared cached
 * one, loading it on first use. logout clears the cache and asks the manager to remove the stored
 * copy, so the next lookup reloads it or finds none.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.sn.main.SNManager;

public class MeInfoModel extends BaseModel {

    /**
     * Shared by every instance; set by getCurrentMeInfo and reset only by logout.
     */
    static MeInfoModel currentMeInfo;

    transient IAppPropManager appPropManager;

    String userId;
    String logonName;
    String customerId;
    String customerCode;
    String nickName;
    String firstName;
    String lastName;
    String phone;
    String email;
    String gender;
    String status;
    String isMCTSupport;
    String pictureFile;

    public MeInfoModel(SNManager $) {
        super($);
        appPropManager = ManagerFactory.instance($).createAppPropManager();
    }

    public String getUserId() {
        // Never returns null: a missing id becomes "".
        return userId == null ? "" : userId;
    }

    public void setUserId(String UserId) {
        userId = UserId;
    }

    public String getLogonName() {
        return logonName;
    }

    public void setLogonName(String LogonName) {
        logonName = LogonName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String CustomerId) {
        customerId = CustomerId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String CustomerCode) {
        customerCode = CustomerCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String NickName) {
        nickName = NickName;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String Phone) {
        phone = Phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String Email) {
        email = Email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String Gender) {
        gender = Gender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String Status) {
        status = Status;
    }

    public String getIsMCTSupport() {
        return isMCTSupport;
    }

    public void setIsMCTSupport(String IsMCTSupport) {
        isMCTSupport = IsMCTSupport;
    }

    public String getPictureFile() {
        return pictureFile;
    }

    public void setPictureFile(String PictureFile) {
        pictureFile = PictureFile;
    }

    public static MeInfoModel instance(SNManager $) {
        return new MeInfoModel($);
    }

    /**
     * get current user info
     */
    public MeInfoModel getCurrentMeInfo() {
        // The manager is asked only while the cache is null; if it returns null, it is asked again
        // on the next call.
        if (currentMeInfo == null) {
            currentMeInfo = appPropManager.getCurrentMeInfo();
        }
        return currentMeInfo;
    }

    /**
     * logout user info
     */
    public void logout() {
        // The cache is cleared before the stored copy is removed, so a later getCurrentMeInfo
        // cannot return the old object.
        currentMeInfo = null;
        appPropManager.removeCurrentMeInfo();
    }

    /**
     * May trigger the first load through getCurrentMeInfo.
     */
    public boolean isExistMeInfo() {
        return getCurrentMeInfo() != null;
    }

    /**
     * First letter of each non-empty name, without upper-casing: "ann" and "lee" give "al".
     */
    public String getSimpleName() {
        String simpleName = "";
        if (isNotNullStr(getFirstName())) {
            simpleName = getFirstName().substring(0, 1);
        }
        if (isNotNullStr(getLastName())) {
            simpleName += getLastName().substring(0, 1);
        }
        return simpleName;
    }
}
