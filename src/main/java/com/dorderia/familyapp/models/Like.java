/*
 * Records one like on a moment, made either by a user or by a member. Like Comment, its display
 * helpers read userModel when studentId is empty and memberModel otherwise.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class Like extends BaseModel {

    String userId;
    String momentLikeId;
    String studentId;
    String momentId;
    String disable;
    /**
     * The count is stored as a String; callers must parse it to use it as a number.
     */
    String counter;

    User userModel;
    Member memberModel;

    public Like(SNManager $) {
        super($);
    }

    public String getUerId() {
        return userId;
    }

    public void setUerId(String UerId) {
        userId = UerId;
    }

    public String getMomentLikeId() {
        return momentLikeId;
    }

    public void setMomentLikeId(String MomentLikeId) {
        momentLikeId = MomentLikeId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String StudentId) {
        studentId = StudentId;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String MomentId) {
        momentId = MomentId;
    }

    public String getDisable() {
        return disable;
    }

    public void setDisable(String Disable) {
        disable = Disable;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String Counter) {
        counter = Counter;
    }

    public User getUserModel() {
        return userModel;
    }

    public void setUserModel(User UserModel) {
        userModel = UserModel;
    }

    public Member getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(Member MemberModel) {
        memberModel = MemberModel;
    }

    /**
     * The chosen model must be set for the matching case, or this throws a NullPointerException.
     */
    public String getName() {
        return isNullStr(getStudentId()) ? userModel.getName() : memberModel.getName();
    }

    public String getSimpleName() {
        return isNullStr(getStudentId()) ? userModel.getSimpleName() : memberModel.getSimpleName();
    }

    public String getUserImage() {
        return isNullStr(getStudentId()) ? userModel.getImageUrl() : memberModel.getImageUrl();
    }

    /**
     * Returns the user's id for a user liker, or the member's paChildId for a member.
     */
    public String getRequestId() {
        return isNullStr(getStudentId()) ? userModel.getUerId() : memberModel.getPaChildId();
    }

}
