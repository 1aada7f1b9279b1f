/*
 * Pairs a paChildId with a raw JSONArray of class entries. The setter stores the array reference
 * as given and the getter returns it without parsing.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONArray;

public class ChildClassList extends BaseModel{

    String paChildId;

    public ChildClassList(SNManager sm){
        super(sm);
    }


    public String getPaChildId() {
        return paChildId;
    }

    public void setPaChildId(String paChildId) {
        this.paChildId = paChildId;
    }

    public JSONArray getClassLists() {
        return classLists;
    }

    public void setClassLists(JSONArray classLists) {
        this.classLists = classLists;
    }

    /**
     * Declared after its accessors; callers read and cast the array elements themselves.
     */
    JSONArray classLists;



}
