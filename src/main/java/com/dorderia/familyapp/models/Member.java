/*
 * Holds a family member or child: names, gender, parent link, image and paChildId. It derives a
 * display name that depends on the cached Chinese-locale flag, and initials that are not
 * upper-cased.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class Member extends BaseModel{

    String firstName;
    String familyMemberId;
    String middleInitial;
    String lastName;
    String gender;
    String parentUserId;
    /**
     * A String here, not a Boolean.
     */
    String isParent;
    String image;
    String paChildId;

    public Member(SNManager $) {
        super($);
    }

    public String getFamilyMemberId() {
        return familyMemberId;
    }

    public void setFamilyMemberId(String FamilyMemberId) {
        familyMemberId = FamilyMemberId;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public void setMiddleInitial(String MiddleInitial) {
        middleInitial = MiddleInitial;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String Gender) {
        gender = Gender;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public void setParentUserId(String ParentUserId) {
        parentUserId = ParentUserId;
    }

    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String IsParent) {
        isParent = IsParent;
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

    public String getImageUrl() {
        return image;
    }

    public void setImageUrl(String imageUrl) {
        image = imageUrl;
    }

    public String getPaChildId() {
        return paChildId;
    }

    public void setPaChildId(String PaChildId) {
        paChildId = PaChildId;
    }

    /**
     * Outside the Chinese locale only the first name is used. Example: first "Ann", last "Lee"
     * give "Ann", or "LeeAnn" with the Chinese flag.
     */
    public String getName() {
        String name = "";
        if (this != null) {
            if (isNotNullStr(firstName)) {
                name = firstName;
            }
            if (Cache.instance($).getCurrentCache().isChinese()) {
                name =  (isNotNullStr(lastName) ? lastName : "") + name;
            }
        }
        return name;
    }

    /**
     * Example: "ann" and "lee" give "al"; case is kept, and with neither name the result is "".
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
