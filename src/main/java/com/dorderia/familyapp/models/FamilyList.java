/*
 * Pairs a paChildId with that child's follow list, which is kept as a raw JSON array.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONArray;

public class FamilyList extends BaseModel {

    String paChildId;
    /**
     * Not parsed into models; callers read the JSON elements themselves.
     */
    JSONArray followList;

    public FamilyList(SNManager $) {
        super($);
    }

    public String getPaChildId() {
        return paChildId;
    }

    public void setPaChildId(String PaChildId) {
        paChildId = PaChildId;
    }

    public JSONArray getFollowList() {
        return followList;
    }

    public void setFollowList(JSONArray FollowList) {
        followList = FollowList;
    }

}
