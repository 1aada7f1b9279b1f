/*
 * Holds a teacher's name, channel, user id and picture. There are no setters, so these fields are
 * filled through BaseModel.fromJson by matching field names. getSimpleName derives short initials
 * from the name.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

/**
 * A teacher of a class in the contact list: display name, own message channel, user id and
 * picture key.
 */
public class Teacher extends BaseModel {

    String name;
    String channel_id;
    String user_id;
    String picture;

    public Teacher(SNManager $) {
        super($);
    }

    public String getName() {
        return name;
    }

    /**
     * Initials of the first two words of the name, so "Mary Lee" gives "ML".
     */
    public String getSimpleName() {
        String simpleName = "";
        if (isNotNullStr(name)) {
            // The name is trimmed, split on runs of whitespace, and at most two first letters are
            // kept. "Anna Maria Lee" gives "AM", a single word gives one letter, and a null or
            // empty name gives "".
            for (String part : name.trim().split("\\s+")) {
                if (part.length() > 0 && simpleName.length() < 2) {
                    simpleName += part.substring(0, 1);
                }
            }
        }
        return simpleName;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPicture() {
        return picture;
    }
}
