/*
 * Lists message conversations in a pull-to-refresh list. When the refresh manager is created, it
 * binds the item layout and runs a first load with the loading indicator; pulling down reloads
 * without it. A load needs a current message token. With a token, it requests the conversation
 * history and replaces the list data. Without one, it first requests a token and, on success,
 * loads again with the indicator.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ConversationInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ConversationFragment extends BaseFragment {
	@SNInjectElement(id = R.id.listConversation) SNElement listConversation;
	@SNInjectElement(id = R.id.itemConversation) SNElement itemConversation;

	/**
	 * Assigned only in the listener's onCreate, so loads must not run before that or the result
	 * callbacks have no manager to update.
	 */
	SNRefreshManager<MessageModel> pullRefreshManager;

	@Override
	public int onLayout() {
		return R.layout.segment_conversation;
	}

	@Override
	public void onLoadElement(SNElement mainElement) {
		super.onLoadElement(mainElement);

		initConversationList();
	}

	void initConversationList() {
		$.createRefreshManager(listConversation, new SNPullRefreshManagerListener() {
			@Override
			public void onRefresh(SNRefreshManager manager) {
				loadConversationList(false);
			}

			@Override
			public void onLoadMore(SNRefreshManager manager) {}

			@Override
			public void onCreate(SNRefreshManager manager) {
				pullRefreshManager = manager;
				itemConversation.bindListAdapter(pullRefreshManager, R.layout.adapter_temp, ConversationInject.class);
				loadConversationList(true);
			}
		});
	}

	void loadConversationList(final Boolean isShowLoading) {
		if(isShowLoading) {
			$.openLoading();
		}

		if(MessageTokenModel.instance($).getCurrentMessageTokenModel() != null) {
			UserModel.instance($).reqConversationHistory(new AsyncManagerListener() {
				@Override
				public void onResult(AsyncManagerResult result) {
					if(isShowLoading) {
						$.closeLoading();
					}
					
					List<MessageModel> conversations = new ArrayList<>();
					// A failed history request ends the refresh state and leaves the list data
					// untouched.
					if(result.isSuccess()) {
						// On success the result is taken to be a JSONArray with one conversation
						// object per element.
						JSONArray jsonArray = (JSONArray) result.getResult();
						for(int i = 0; i < jsonArray.length(); i++) {
							MessageModel messageModel = new MessageModel($);
							messageModel.initMessageModelWithJson(jsonArray.optJSONObject(i));
							conversations.add(messageModel);
						}
						pullRefreshManager.setData(conversations);
						pullRefreshManager.success();
					} else {
						pullRefreshManager.success();
					}
				}
			});
		} else {
			// The loading indicator is not closed on this path; reqMessageToken closes it whatever
			// the outcome.
			reqMessageToken();
		}
	}

	void reqMessageToken() {
		UserModel.instance($).reqMessageToken(new AsyncManagerListener() {
			@Override
			public void onResult(AsyncManagerResult result) {
				$.closeLoading();
				if(result.isSuccess()) {
					// 刷新对话列表
					loadConversationList(true);
				} else {
					pullRefreshManager.success();
					$.toast(result.getMessage(), Toast.LENGTH_LONG);
				}
			}
		});
	}
}
