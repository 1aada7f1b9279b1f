/*
 * Holds one notification about a moment, comment or like, together with fields of its parent
 * moment and comment. initNotificationWithJson runs the inherited fromJson over the whole object.
 * It then sets creatorInfo, the two picture URL arrays and the isPrivate and isRead flags
 * explicitly. The remaining members are getter and setter pairs, except momentCaptionExcerpt,
 * which has a getter but no setter in this class.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationModel extends BaseModel {
	String creatorId;
	String sharers;
	
	String notificationId;
	String userId;
	String studentId;
	String classId;
	String momentId;
	String parentMomentId;
	String commentId;
	String likeId;
	CreatorInfo creatorInfo;
	
	String message;
	String type;
	/**
	 * Unlike MessageModel's flags, these have no default and stay null until set. Unboxing
	 * getIsRead or getIsPrivate before parsing succeeds throws NullPointerException.
	 */
	Boolean isPrivate;
	Boolean isRead;
	String createdAt;
	
	// paging
	Integer counter;
	
	// parent moment
	String momentType;
	/**
	 * The string and JSONArray forms of the picture URLs are separate fields.
	 * initNotificationWithJson sets only the array forms explicitly.
	 */
	String pictureURLs;
	JSONArray pictureURLArr;
	String pictureThumbnailURLs;
	JSONArray pictureThumbnailURLArr;
	String videoURL;
	String videoThumbnailURL;
	String audioAnnotationURL;
	String momentCaption;
	String momentCaptionExcerpt;
	String privateNote;
	
	// comment
	String audioCommentURL;
	String comment;
	
	
	public CreatorInfo getCreatorInfo() {
		return creatorInfo;
	}
	public void setCreatorInfo(CreatorInfo creatorInfo) {
		this.creatorInfo = creatorInfo;
	}
	public String getCreatorId() {
		return creatorId;
	}
	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
	public String getSharers() {
		return sharers;
	}
	public void setSharers(String sharers) {
		this.sharers = sharers;
	}
	public String getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getMomentId() {
		return momentId;
	}
	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}
	public String getParentMomentId() {
		return parentMomentId;
	}
	public void setParentMomentId(String parentMomentId) {
		this.parentMomentId = parentMomentId;
	}
	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public String getLikeId() {
		return likeId;
	}
	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Boolean getIsPrivate() {
		return isPrivate;
	}
	public void setIsPrivate(Boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	public Boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	
	public Integer getCounter() {
		return counter;
	}
	public void setCounter(Integer counter) {
		this.counter = counter;
	}
	
	public String getMomentType() {
		return momentType;
	}
	public void setMomentType(String momentType) {
		this.momentType = momentType;
	}
	
	public String getPictureURLs() {
		return pictureURLs;
	}
	public void setPictureURLs(String pictureURLs) {
		this.pictureURLs = pictureURLs;
	}
	public JSONArray getPictureURLArr() {
		return pictureURLArr;
	}
	public void setPictureURLArr(JSONArray pictureURLArr) {
		this.pictureURLArr = pictureURLArr;
	}
	public String getPictureThumbnailURLs() {
		return pictureThumbnailURLs;
	}
	public void setPictureThumbnailURLs(String pictureThumbnailURLs) {
		this.pictureThumbnailURLs = pictureThumbnailURLs;
	}
	public JSONArray getPictureThumbnailURLArr() {
		return pictureThumbnailURLArr;
	}
	public void setPictureThumbnailURLArr(JSONArray pictureThumbnailURLArr) {
		this.pictureThumbnailURLArr = pictureThumbnailURLArr;
	}
	
	
	
	public String getVideoURL() {
		return videoURL;
	}
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	public String getVideoThumbnailURL() {
		return videoThumbnailURL;
	}
	public void setVideoThumbnailURL(String videoThumbnailURL) {
		this.videoThumbnailURL = videoThumbnailURL;
	}
	public String getAudioAnnotationURL() {
		return audioAnnotationURL;
	}
	public void setAudioAnnotationURL(String audioAnnotationURL) {
		this.audioAnnotationURL = audioAnnotationURL;
	}
	
	public String getMomentCaption() {
		return momentCaption;
	}
	public void setMomentCaption(String momentCaption) {
		this.momentCaption = momentCaption;
	}
	
	public String getPrivateNote() {
		return privateNote;
	}
	public void setPrivateNote(String privateNote) {
		this.privateNote = privateNote;
	}
	
	
	public String getAudioCommentURL() {
		return audioCommentURL;
	}
	public void setAudioCommentURL(String audioCommentURL) {
		this.audioCommentURL = audioCommentURL;
	}
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getMomentCaptionExcerpt() {
		return momentCaptionExcerpt;
	}
	
	public NotificationModel(SNManager $) {
		super($);
	}
	
	public void initNotificationWithJson (JSONObject dic) {
		try {
			fromJson(dic);
			// A CreatorInfo is created even when the JSON has no creatorInfo. Once parsing reaches
			// setCreatorInfo, getCreatorInfo returns an unfilled object rather than null.
			CreatorInfo creator = new CreatorInfo($);
			if ($.util.jsonNotIsNullOrNoHas(dic,"creatorInfo")) {
				JSONObject creatorDic = dic.getJSONObject("creatorInfo");
				creator.fromJson(creatorDic);
			}
			setCreatorInfo(creator);
			
			if ($.util.jsonNotIsNullOrNoHas(dic, "pictureURLArr")) {
				JSONArray arr =  dic.getJSONArray("pictureURLArr");
				// Only a non-empty pictureURLArr is stored, while pictureThumbnailURLArr is stored
				// even when empty. A payload with two empty arrays therefore leaves pictureURLArr
				// null but the thumbnail array set.
				if (arr.length()>0) {
					setPictureURLArr(dic.getJSONArray("pictureURLArr"));
				}
			}
			
			if ($.util.jsonNotIsNullOrNoHas(dic, "pictureThumbnailURLArr")) {
				setPictureThumbnailURLArr(dic.getJSONArray("pictureThumbnailURLArr"));
			}
			// These two keys are read without a guard. If isPrivate is missing, getBoolean throws,
			// and isRead is never set either.
			setIsPrivate(dic.getBoolean("isPrivate"));
			setIsRead(dic.getBoolean("isRead"));
					
		} catch (Exception e) {
			// Failures are printed and swallowed, so the model keeps whatever was set before the
			// failing step.
			e.printStackTrace();
		}
	}
	
	
}
