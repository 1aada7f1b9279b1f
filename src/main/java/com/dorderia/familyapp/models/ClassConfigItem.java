/*
 * Holds three parent-permission flags for a class, read from the JSON keys PARENTS_ACCESS,
 * PARENTS_MOMENT_LIKE and PARENTS_MOMENT_COMMENT. The flags are boxed, so each reads null until it
 * is set.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONObject;

public class ClassConfigItem extends BaseModel{

    Boolean isParentAccess;
    Boolean isParentMomentLike;
    Boolean isParentMomentComment;

    public ClassConfigItem(SNManager sm){
        super(sm);
    }

    public Boolean getParentAccess() {
        return isParentAccess;
    }

    public void setParentAccess(Boolean parentAccess) {
        isParentAccess = parentAccess;
    }

    public Boolean getParentMomentLike() {
        return isParentMomentLike;
    }

    public void setParentMomentLike(Boolean parentMomentLike) {
        isParentMomentLike = parentMomentLike;
    }

    public Boolean getParentMomentComment() {
        return isParentMomentComment;
    }

    public void setParentMomentComment(Boolean parentMomentComment) {
        isParentMomentComment = parentMomentComment;
    }

    /**
     * Sets the flags in key order and prints, then swallows, any exception, so a missing key stops
     * the rest. For example, {"PARENTS_ACCESS":true} sets access to true and leaves the other two
     * unchanged.
     */
    public void initClassConfigItem(JSONObject dic){
        try {
            this.setParentAccess(dic.getBoolean("PARENTS_ACCESS"));
            this.setParentMomentLike(dic.getBoolean("PARENTS_MOMENT_LIKE"));
            this.setParentMomentComment(dic.getBoolean("PARENTS_MOMENT_COMMENT"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
