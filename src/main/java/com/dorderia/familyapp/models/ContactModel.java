/*
 * Holds one contact row's name, ids, picture and sort letter, with plain accessors and no logic.
 * The fields are named like snake_case JSON keys, so BaseModel.fromJson fills user_id and
 * channel_id straight from "user_id" and "channel_id". Renaming a field changes the key it reads.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

/**
 * One row of the contact list: a family member, or a header row. sortLetters is the index letter
 * that PinyinComparator sorts by.
 */
public class ContactModel extends BaseModel {

    String name;
    String user_id;
    String picture;
    String channel_id;
    /**
     * Set through setSortLetters. fromJson also fills it when the JSON has a "sortLetters" key.
     */
    String sortLetters;

    public ContactModel(SNManager $) {
        super($);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
