/*
 * Describes the creator of an item: ids, first and last name, and image URL. It derives a display
 * name whose order depends on the cached Chinese-locale flag, and upper-case initials built from
 * the first letter of each name.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class CreatorInfo extends BaseModel {

    String userId;
    String firstName;
    String lastName;
    String image;
    String paChildId;

    public CreatorInfo(SNManager $){
        super($);
    }

    public String getUerId() {
        return userId;
    }

    public void setUerId(String UerId) {
        userId = UerId;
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
     * The Chinese locale puts the last name before the first with no space. Other locales join
     * them as "First Last". With only one of the two the result is that name, and with neither
     * it is "".
     */
    public String getName() {
        String name = "";
        if (this != null) {
            if (isNotNullStr(getFirstName())) name = getFirstName();
            if (isNotNullStr(getLastName())) {
                if (Cache.instance($).getCurrentCache().isChinese()) {
                     // Example: first "B" and last "A" give "AB".
                     name = getLastName() + name;
                 } else {
                     // Example: "Ann" and "Lee" give "Ann Lee"; with only a last name the result
                     // is "Lee".
                     name = name.isEmpty() ? getLastName() : name + " " + getLastName();
                }
            }
        }
        return name;
    }

    /**
     * Takes the first character of each non-empty name and upper-cases them: "ann" and "lee" give
     * "AL"; with neither name the result is "".
     */
    public String getSimpleName() {
        String simpleName = "";
        if (isNotNullStr(getFirstName())) {
            simpleName = getFirstName().substring(0, 1);
        }
        if (isNotNullStr(getLastName())) {
            simpleName += getLastName().substring(0, 1);
        }
        simpleName = simpleName.toUpperCase();
        return simpleName;
    }

}
