/*
 * Holds one chat or announcement message and fills it from a server JSON object.
 * initMessageModelWithJson first runs the inherited fromJson over the whole object. When a
 * "parameters" object is present, it then copies the announcement id, sender names, original image
 * URL, url, content, title, first attachment, isRead and Disable from it. getSenderName builds a
 * display name whose part order follows the cached language flag. compareTo orders messages by
 * created_at read as a number, so sorting puts smaller timestamps first.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageModel extends BaseModel implements Comparable<MessageModel> {
	// local flag
	public boolean isTranslate;
	public String translateString;
	// get msg list
	String message_id;
	String channel_id;
	String send_id;
	String receiver_id;
	
	String sendFirstName;
	String sendLastName;
	/// announcement
	String anounouncementId;
	String anounouncementUrl;
	String anounouncementContent;
	
	
	String senderName;
	String title;
	/**
	 * Starts as false rather than null, so getDisable returns false until a payload carries
	 * "Disable".
	 */
	Boolean Disable = false; //1:disable, 0:normal

	
	

	
	String imageUrl;
	

	public Boolean getDisable() {
		return Disable;
	}
	/**
	 * Only the number 1 maps to true; 0 and every other number give false. A null argument throws
	 * a NullPointerException when the Integer is unboxed for the comparison.
	 */
	public void setDisable(Integer disable) {
		Disable = (disable == 1) ? true : false;
	}

	
	Attachment attachment;
	public Attachment getAttachment() {
		return attachment;
	}
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	
	String dialog_id;
	String created_at;
	String text;
	String message_type;
	String fileName;
	String fileType;
	String fileUrl;
	String tempImgDPath;
	/**
	 * Both flags default to false. isRead is filled from the server's "isRead" key, while
	 * localRead changes only through its setter.
	 */
	Boolean isRead = false;
	Boolean localRead = false;
	
	public Boolean getLocalRead() {
		return localRead;
	}
	public void setLocalRead(Boolean localRead) {
		this.localRead = localRead;
	}

	// pa message
	String updated_at;
	
	public MessageModel(SNManager $) {
		super($);
	}
	
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAnounouncementContent() {
		return anounouncementContent;
	}
	public void setAnounouncementContent(String anounouncementContent) {
		this.anounouncementContent = anounouncementContent;
	}
	public String getSendFirstName() {
		return sendFirstName;
	}
	public void setSendFirstName(String sendFirstName) {
		this.sendFirstName = sendFirstName;
	}
	public String getSendLastName() {
		return sendLastName;
	}
	public void setSendLastName(String sendLastName) {
		this.sendLastName = sendLastName;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getAnounouncementUrl() {
		return anounouncementUrl;
	}
	public void setAnounouncementUrl(String anounouncementUrl) {
		this.anounouncementUrl = anounouncementUrl;
	}
	public String getAnounouncementId() {
		return anounouncementId;
	}
	public void setAnounouncementId(String anounouncementId) {
		this.anounouncementId = anounouncementId;
	}
	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public String getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public String getSend_id() {
		return send_id;
	}
	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}
	public String getReceiver_id() {
		return receiver_id;
	}
	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}
	
	public String getDialog_id() {
		return dialog_id;
	}
	public void setDialog_id(String dialog_id) {
		this.dialog_id = dialog_id;
	}
	
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public String getMessage_type() {
		return message_type;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
	public String getTempImgDataPath() {
		return tempImgDPath;
	}
	public void setTempImgDataPath(String tempImgDataPath) {
		this.tempImgDPath = tempImgDataPath;
	}
	
	
	public Boolean getRead() {
		return isRead;
	}
	public void setRead(Boolean read) {
		isRead = read;
	}
	
	
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
	
	public String getSenderName() {
		// Each missing name part becomes an empty string. With "Ann" and "Lee" this yields "Ann
		// Lee", or "LeeAnn" with no space when the cache says Chinese. With both parts missing it
		// yields a single space, or "" in the Chinese case.
		String senderName = "";
		if (this != null) {
			String sfn = isNotNullStr(sendFirstName) ? sendFirstName : "";
			String sln = isNotNullStr(sendLastName) ? sendLastName : "";
			senderName = sfn + " " + sln;
			if (Cache.instance($).getCurrentCache().isChinese()) {
				senderName = sln + sfn;
			}
		}
		return senderName;
	}
	/**
	 * Parses created_at with Long.valueOf, so it must hold decimal digits. A null or non-numeric
	 * value throws NumberFormatException.
	 */
	public Long getDateTime() {
		return Long.valueOf(getCreated_at());
	}
	
	public void initMessageModelWithJson(JSONObject dic) {
		try {
			// Runs before the nested lookups, so the values set below from "parameters" replace
			// anything fromJson stored in the same fields.
			fromJson(dic);
			// Every lookup under "parameters" is guarded by jsonNotIsNullOrNoHas, so an absent key
			// leaves its field as it was.
			if ($.util.jsonNotIsNullOrNoHas(dic, "parameters")) {
				JSONObject jsonObject = dic.getJSONObject("parameters");
				
				//anouncement
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "announcementId")) {
					setAnounouncementId(jsonObject.getString("announcementId"));
				}
				
				// get name
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "sendUser")) {
					// Both FirstName and LastName must exist once sendUser is present. A missing
					// one makes getString throw, the catch only prints it, and every later key in
					// "parameters" is then left unparsed.
					JSONObject sendDic = jsonObject.getJSONObject("sendUser");
					setSendFirstName (sendDic.getString("FirstName"));
					setSendLastName(sendDic.getString("LastName"));
				}
				// get image
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "media")) {
					JSONObject mediaDic = jsonObject.getJSONObject("media");
					
					if ($.util.jsonNotIsNullOrNoHas(mediaDic, "originalImageUrl")) {
						setImageUrl (mediaDic.getString("originalImageUrl"));
					}
				}
				
				// The plain url, content and title keys are stored in the announcement fields and
				// title.
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "url")) {
					setAnounouncementUrl(jsonObject.getString("url"));
				}
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "content")) {
					setAnounouncementContent(jsonObject.getString("content"));
				}
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "title")) {
					setTitle(jsonObject.getString("title"));
				}
				
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "attachment")) {
					JSONArray attachmentJsonArr = jsonObject.getJSONArray("attachment");
					// Only the first element of the attachment array is used, and an empty array
					// leaves attachment unchanged. The cast assumes that element is a JSON object;
					// anything else throws ClassCastException into the catch below.
					if (attachmentJsonArr.length() != 0) {
						JSONObject attachmentDic =(JSONObject) attachmentJsonArr.get(0);
						Attachment attachment = new Attachment($);
						attachment.fromJson(attachmentDic);
						setAttachment(attachment);
					}
				}
				
				
				
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "isRead")) {
					setRead( jsonObject.getBoolean("isRead"));
				}
				
				if ($.util.jsonNotIsNullOrNoHas(jsonObject, "Disable")) {
					// The server sends Disable as an integer, and setDisable turns 1 into true.
					setDisable( jsonObject.getInt("Disable"));
				}
			}
		} catch (Exception e) {
			// Any parsing failure is printed and swallowed, so the model keeps whatever fields
			// were set before the failing key.
			e.printStackTrace();
		}
	}
	@Override
	public int compareTo(MessageModel o) {
		// Ascending by numeric created_at: "100" against "250" gives a negative result. Either
		// message lacking a numeric created_at makes this throw, which aborts a sort.
		return getDateTime().compareTo(o.getDateTime());
	} 
}
