/*
 * Holds a child's nickname and two counts, follows and classes. The counts are boxed Integers, so
 * they read null until set, and unboxing them to int throws NullPointerException in that state.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class Child extends BaseModel{

    String nickName;
    Integer follows;
    Integer classes;

    public Child(SNManager sm){
        super(sm);
    }

    public Integer getFollows() {
        return follows;
    }

    public void setFollows(Integer follows) {
        this.follows = follows;
    }

    public Integer getClasses() {
        return classes;
    }

    public void setClasses(Integer classes) {
        this.classes = classes;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


}
