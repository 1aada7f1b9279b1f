/*
 * User model that holds an id, names and an image URL, and builds a display name and initials from
 * the names.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class User extends BaseModel {

    String userId;
    String firstName;
    String lastName;
    String image;

    public User(SNManager manager) {
        super(manager);
    }

    public String getUerId() {
        return userId;
    }

    public void setUerId(String UerId) {
        this.userId = UerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String FirstName) {
        this.firstName = FirstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String LastName) {
        this.lastName = LastName;
    }

    public String getImageUrl() {
        return image;
    }

    public void setImageUrl(String imageUrl) {
        this.image = imageUrl;
    }

    /**
     * Starts from firstName and, only when the current cache reports Chinese, puts lastName in
     * front with no space. First "Ming" and last "Li" give "LiMing" in that case and "Ming"
     * otherwise. With no first name the result is just lastName or empty.
     */
    public String getName() {
        String name = "";
        if(this != null) {
            if(isNotNullStr(firstName)) {
                name += firstName;
            }
            if(Cache.instance($).getCurrentCache().isChinese()) {
                if(isNotNullStr(lastName)) {
                    name = lastName + name;
                }
            }
        }
        return name;
    }

    /**
     * Takes the first character of firstName, then of lastName: "Ming" and "Li" give "ML". A name
     * that fails isNotNullStr adds nothing.
     */
    public String getSimpleName() {
        String simpleName = "";
        if(isNotNullStr(getFirstName())) {
            simpleName = getFirstName().substring(0,1);
        }
        if(isNotNullStr(getLastName())) {
            simpleName += getLastName().substring(0,1);
        }
        return simpleName;
    }


}
