/*
 * Binds a conversation row to a MessageModel: the sender name and text with their escapes decoded,
 * the creation time as a date, and a tap that opens ChatRoomActivity for that dialog.
 */
package com.dorderia.familyapp.controllers.injects;

import android.content.Intent;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ChatRoomActivity;
import com.dorderia.familyapp.models.MessageModel;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.utils.CommonUtil;
import com.utils.TimeConverterUtil;

public class ConversationInject extends BaseInject {

	@SNInjectElement(id = R.id.chatName)
	SNElement chatName;

	@SNInjectElement(id = R.id.chatContent)
	SNElement chatContent;

	@SNInjectElement(id = R.id.chatTime)
	SNElement chatTime;

	@SNInjectElement(id = R.id.mainDialog)
	SNElement mainDialog;

	/**
	 * Held in a field so the click handler reads the model from the most recent onInjectUI.
	 */
	MessageModel messageModel;

	public ConversationInject(SNElement view) {
		super(view);
	}

	@Override
	public void onInjectUI() {
		super.onInjectUI();
		messageModel = this.getData(MessageModel.class);
		chatName.text(CommonUtil.unicodeEmojiToString(messageModel.getSenderName()));
		// For null or empty text the content view is emptied, so a recycled row shows no old text.
		if ($.util.strIsNotNullOrEmpty(messageModel.getText())) {
			chatContent.text(CommonUtil.handleUnicodeToString(messageModel.getText()));
		} else {
			chatContent.text("");
		}

		// created_at is converted to a Long and formatted as year-month-day only, so the time of
		// day is not shown.
		chatTime.text(TimeConverterUtil.getDateToString(Long.valueOf(messageModel.getCreated_at()), "yyyy-MM-dd"));
		mainDialog.click(new SNOnClickListener() {
			@Override
			public void onClick(SNElement snElement) {
				gotoChatRoom();
			}
		});

	}

	/**
	 * The sender and dialog ids travel as the "send_id" and "dialog_id" extras.
	 */
	void gotoChatRoom() {
		Intent intent = new Intent($.getActivity(), ChatRoomActivity.class);
		intent.putExtra("send_id", messageModel.getSend_id());
		intent.putExtra("dialog_id", messageModel.getDialog_id());
		$.startActivity(intent);

	}
}
