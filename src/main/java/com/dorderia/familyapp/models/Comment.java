/*
 * Holds one comment on a moment, including reply links, audio URL, status flags and the author's
 * user or member model. The display helpers pick the author: when studentId is empty they read
 * userModel, otherwise memberModel. The class id array lets ClassConfigList.isUserCanReplyComment
 * decide whether replies are allowed. Most fields are plain strings, even the flag-like ones.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONArray;

public class Comment extends BaseModel {

    /**
     * Reached through the accessors getUerId and setUerId.
     */
    String userId;
    ReplyComment replyComment;
    String audioCommentURL;
    String comment;
    String createdAt;
    String creatorRole;
    String creatorUserId;
    /**
     * Kept as a String, not a boolean, like isPrivate below, so callers compare string values.
     */
    String disable;
    String isPrivate;
    Member memberModel;
    String momentCommentId;
    String momentId;
    String parentMomentId;
    String replyCommentId;
    String status;
    String studentId;
    User userModel;

    /**
     * These two are public and are set directly rather than through accessors.
     */
    public boolean isTranslate;
    public String translateString;

    String selectedComment;
    public Comment(SNManager $) {
        super($);
    }

    public String getSelectedComment() {
        return selectedComment;
    }

    public void setSelectedComment(String selectedComment) {
        this.selectedComment = selectedComment;
    }

    /**
     * Read by ClassConfigList.isUserCanReplyComment; each element must be a String, or the config
     * entry being checked is skipped there.
     */
    JSONArray classIdArr;
    String classId;

    public JSONArray getClassIdArr() {
        return classIdArr;
    }

    public void setClassIdArr(JSONArray ClassIdArr) {
        classIdArr = ClassIdArr;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(String CreatorUserId) {
        creatorUserId = CreatorUserId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String ClassId) {
        classId = ClassId;
    }

    public String getAudioCommentURL() {
        return audioCommentURL;
    }

    public void setAudioCommentURL(String AudioCommentURL) {
        audioCommentURL = AudioCommentURL;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String Comment1) {
        comment = Comment1;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String CreatedAt) {
        createdAt = CreatedAt;
    }

    public String getCreatorRole() {
        return creatorRole;
    }

    public void setCreatorRole(String CreatorRole) {
        creatorRole = CreatorRole;
    }

    public String getDisable() {
        return disable;
    }

    public void setDisable(String Disable) {
        disable = Disable;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String IsPrivate) {
        isPrivate = IsPrivate;
    }

    public Member getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(Member MemberModel) {
        memberModel = MemberModel;
    }

    public String getMomentCommentId() {
        return momentCommentId;
    }

    public void setMomentCommentId(String MomentCommentId) {
        momentCommentId = MomentCommentId;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String MomentId) {
        momentId = MomentId;
    }

    public String getParentMomentId() {
        return parentMomentId;
    }

    public void setParentMomentId(String ParentMomentId) {
        parentMomentId = ParentMomentId;
    }

    public String getUerId() {
        return userId;
    }

    public void setUerId(String UerId) {
        userId = UerId;
    }

     public ReplyComment getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(ReplyComment ReplyComment) {
        replyComment = ReplyComment;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(String ReplyCommentId) {
        replyCommentId = ReplyCommentId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String Status) {
        status = Status;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String StudentId) {
        studentId = StudentId;
    }

    public User getUserModel() {
        return userModel;
    }

    public void setUserModel(User UserModel) {
        userModel = UserModel;
    }

    /**
     * If studentId is empty the user wrote the comment, otherwise the member did; the chosen model
     * must be set, or this throws a NullPointerException.
     */
    public String getName() {
        return isNullStr(getStudentId()) ? userModel.getName() : memberModel.getName();
    }


    public String getSimpleName() {
        return isNullStr(getStudentId()) ? userModel.getSimpleName() : memberModel.getSimpleName();
    }

    /**
     * Uses the same author choice as getName, so the image comes from the same model as the name.
     */
    public String getUserImage() {
        return isNullStr(getStudentId()) ? userModel.getImageUrl() : memberModel.getImageUrl();
    }

    /**
     * The id kind depends on the author: the user's id for a user, or the member's paChildId for a
     * member.
     */
    public String getRequestId() {
        return isNullStr(getStudentId()) ? userModel.getUerId() : memberModel.getPaChildId();
    }

}
