/*
 * Reply-comment model that gives its author's name from either a User or a Member, chosen by
 * whether a student id is set.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class ReplyComment extends BaseModel {

    String userId;
    String studentId;
    User userModel;
    Member memberModel;

    public ReplyComment(SNManager manager) {
        super(manager);
    }

    public String getUerId() {
        return userId;
    }

    public void setUerId(String UerId) {
        this.userId = UerId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String StudentId) {
        this.studentId = StudentId;
    }

    public User getUserModel() {
        return userModel;
    }

    public void setUserModel(User UserModel) {
        this.userModel = UserModel;
    }

    public Member getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(Member MemberModel) {
        this.memberModel = MemberModel;
    }

    /**
     * When isNullStr holds for studentId, the name comes from userModel, otherwise from
     * memberModel. The chosen model must have been set, or the call throws NullPointerException.
     */
    public String getName() {
        String name = "";
        if(isNullStr(getStudentId())) {
            name = userModel.getName();
        } else {
            name = memberModel.getName();
        }
        return name;
    }

}
