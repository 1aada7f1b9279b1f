/*
 * Shows announcement messages gathered from the user's own channel and its class channels, with
 * pull-to-refresh, a reload on clicking nomsg_layout, and app events that refresh the list or open
 * an attachment. loadMessageList resets the channel lists, asks for the class channels and puts
 * the user's channel first. reqNewMsgData then fetches the channels one after another, appending
 * to a single message list. After the last channel, or after a failed request, loadAllData sorts
 * and shows the list and starts PubNubService. A missing or rejected token sends control to
 * reqMessageToken, which reloads on success.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.ReadFileActivity;
import com.dorderia.familyapp.controllers.injects.MessageInject;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.MessageModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.push.PubNubService;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.utils.AppVersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
	@SNInjectElement(id = R.id.listMessages) SNElement listMessages;
	@SNInjectElement(id = R.id.nomsg_layout) SNElement nomsg_layout;
	@SNInjectElement(id = R.id.itemMessages) SNElement itemMessages;

	SNRefreshManager<MessageModel> pullRefreshManager;
	/**
	 * Channels to fetch, in order, with the user's own channel at index 0.
	 */
	List<String> classChannels;
	/**
	 * Channels already fetched for the current load. Its size is the index of the next channel to
	 * fetch, and its identity marks which load a reply belongs to.
	 */
	List<String> loadedChannels;

	@Override
	public int onLayout() {
		return R.layout.segment_message;
	}

	@Override
	public void onLoadElement(SNElement mainElement) {
		super.onLoadElement(mainElement);

		initMessageList();

		// Refresh events reload without the loading indicator.
		$.setAppEventListener("refresh_message", new SNAppEventListener() {
			@Override
			public void onEvent(Intent extras) {
				loadMessageList(false);
			}
		});

		$.setAppEventListener("open_file", new SNAppEventListener() {
			@Override
			public void onEvent(Intent extras) {
				// The event must carry a serializable Attachment under "attachment", which is
				// handed on to ReadFileActivity.
				Attachment attachment = (Attachment) extras.getSerializableExtra("attachment");

				try {
					Intent intentOpenFile = new Intent($.getContext(), ReadFileActivity.class);
					intentOpenFile.putExtra("attachment", attachment);
					// NEW_TASK is needed when the activity is started from a context that is not
					// an activity.
					intentOpenFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					$.startActivity(intentOpenFile);
				} catch (Exception e) {
					$.toast(e.getLocalizedMessage(), Toast.LENGTH_LONG);
				}
			}
		});

		nomsg_layout.click(new SNOnClickListener() {
			@Override
			public void onClick(SNElement element) {
				loadMessageList(true);
			}
		});
	}

	void initMessageList() {
		try {
			$.createRefreshManager(listMessages, new SNPullRefreshManagerListener() {
				@Override
				public void onRefresh(SNRefreshManager manager) {
					loadMessageList(false);
				}

				@Override
				public void onLoadMore(SNRefreshManager manager) {}

				@Override
				public void onCreate(SNRefreshManager manager) {
					pullRefreshManager = manager;
					itemMessages.bindListAdapter(pullRefreshManager, R.layout.adapter_message, MessageInject.class);
					loadMessageList(true);
				}
			});
		} catch(NullPointerException er) {
			er.fillInStackTrace();
		}
	}

	void loadMessageList(final Boolean isShowLoading) {
		if(isShowLoading) {
			$.openLoading();
		}

		// Each load starts from empty channel and message lists, so results never carry over
		// between loads; the replies of a load that a newer one replaced are dropped.
		classChannels = new ArrayList<>();
		loadedChannels = new ArrayList<>();
		// Capturing the list lets each callback test by reference whether loadedChannels still
		// belongs to this load.
		final List<String> loading = loadedChannels;
		final List<MessageModel> messages = new ArrayList<>();

		if(MessageTokenModel.instance($).getCurrentMessageTokenModel() != null) {
			final String channelId = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
			String userId = MeInfoModel.instance($).getCurrentMeInfo().getUserId();
			UserModel.instance($).reqClassChannel(channelId, userId, new AsyncManagerListener() {
				@Override
				public void onResult(AsyncManagerResult result) {
					if(loading != loadedChannels) {
						if(isShowLoading) {
							$.closeLoading();
						}
						return;
					}
					if(result.isSuccess()) {
						classChannels = (List) result.getResult();
						// The user's channel goes to index 0 and is fetched first. If two class
						// channels come back, classChannels holds three entries and three requests
						// run.
						classChannels.add(0, channelId);
						reqNewMsgData(channelId, isShowLoading, messages);
					} else {
						$.closeLoading();
						$.toast(result.getMessage(), Toast.LENGTH_LONG);
					}
				}
			});
		} else {
			reqMessageToken();
		}
	}

	/**
	 * Fetches one channel and keeps its enabled CF_ANNOUNCEMENT messages. It then requests the
	 * channel at index loadedChannels.size(), or, once all channels are in, hands the list to
	 * loadAllData.
	 */
	void reqNewMsgData(final String channelId, final Boolean isShowLoading, final List<MessageModel> messages) {
		final List<String> loading = loadedChannels;
		UserModel.instance($).reqMessageList(channelId, new AsyncManagerListener() {
			@Override
			public void onResult(AsyncManagerResult result) {
				if(loading != loadedChannels) {
					if(isShowLoading) {
						$.closeLoading();
					}
					return;
				}
				if(result.isSuccess()) {
					JSONArray jsonArray = (JSONArray) result.getResult();

					SharedPreferences sharedPreferences = $.getContext().getSharedPreferences("messagefa", Context.MODE_PRIVATE);

					SharedPreferences.Editor edit = sharedPreferences.edit();

					for(int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject dic = (JSONObject) jsonArray.get(i);

							// Other message types are skipped. A parse error on one element shows
							// a toast, and the loop moves on to the next element.
							if(dic.getString("message_type").equals("CF_ANNOUNCEMENT")) {
								MessageModel messageModel = new MessageModel($);
								messageModel.initMessageModelWithJson(dic);

								if(!messageModel.getDisable()) {
									// The "messagefa" preferences record a message id as "read"
									// once seen. The first load that meets an id shows it unread
									// and records it, so later loads show it as read.
									String localMsgId = sharedPreferences.getString(messageModel.getMessage_id(), "");

									if($.util.strIsNullOrEmpty(localMsgId)) {
										edit.putString(messageModel.getMessage_id(), "read");

										messageModel.setLocalRead(false);
									} else {
										messageModel.setLocalRead(true);
									}

									messages.add(messageModel);
								}
							}
						} catch(Exception excp) {
							$.toast(excp.getLocalizedMessage(), Toast.LENGTH_LONG);
						}
					}

					// commit writes synchronously, before the next channel is requested.
					edit.commit();

					loadedChannels.add(channelId);

					// Example with classChannels [own, A, B]: after own, the size is 1, so A is
					// fetched; after A, the size is 2, so B is fetched; after B, the size is 3, so
					// loading ends.
					if(loadedChannels.size() >= classChannels.size()) {
						if(isShowLoading) {
							$.closeLoading();
						}

						loadAllData(messages);
					} else {
						reqNewMsgData(classChannels.get(loadedChannels.size()), isShowLoading, messages);
					}
				} else {
					if(isShowLoading) {
						$.closeLoading();
					}
					// Messages gathered from earlier channels are still shown when a later channel
					// fails.
					loadAllData(messages);

					// A message of exactly "token" leads to a new token request, which reloads on
					// success.
					if(result.getMessage().equals("token")) {
						reqMessageToken();
					} else {
						String msg = result.getMessage();

						if(msg.contains("timed out") || msg.contains("ConnectTimeoutException")) {
							// AppConfig holds the retry count. The first timeout retries once,
							// with the indicator if this load showed it or through a refresh
							// otherwise. A second timeout in a row gives up with a network error
							// and resets the count.
							if(AppConfig.getRequestTimes() > 0) {
								pullRefreshManager.success();
								$.toast(getBaseActivity().getString(R.string.msg_error_network), 3000);
								AppConfig.resetRequestTimes();
							} else {
								AppConfig.addRequestTimes();

								if(isShowLoading) {
									loadMessageList(true);
								} else {
									pullRefreshManager.refresh();
								}

								$.toast(getBaseActivity().getString(R.string.msg_error_timeout), 3000);
							}
						} else if(msg.contains("no host") || $.util.strIsNullOrEmpty(msg) || msg.contains("UnknownHostException")) {
							AppConfig.resetRequestTimes();
							pullRefreshManager.success();
							$.toast(getBaseActivity().getString(R.string.msg_error_network), 3000);
						} else {
							pullRefreshManager.success();

							// Other failures only end the refresh; a toast appears just for
							// "Connection to" messages.
							if(msg.contains("Connection to")) {
								$.toast(getBaseActivity().getString(R.string.msg_error_unconnect_server), 3000);
							}
						}
					}
				}
			}
		});
	}

	void loadAllData(List<MessageModel> messages) {
		// Sorted in the reverse of MessageModel's natural order, which its Comparable
		// implementation defines.
		Collections.sort(messages, Collections.reverseOrder());
		pullRefreshManager.setData(messages);

		// An empty result hides the list view.
		if(pullRefreshManager.getData().size() > 0) {
			listMessages.visible(View.VISIBLE);
		} else {
			listMessages.visible(View.GONE);
		}

		pullRefreshManager.success();

		Intent serviceIntent = new Intent($.getActivity(), PubNubService.class);

		// From Android 8 on, a service started while the app may be in the background must go
		// through startForegroundService.
		if(AppVersionUtils.isUpOreo()) {
			$.getActivity().startForegroundService(serviceIntent);
		} else {
			$.getActivity().startService(serviceIntent);
		}
	}

	/**
	 * Closes the loading indicator whatever the outcome; on failure it also ends the refresh and
	 * shows the message.
	 */
	void reqMessageToken() {
		UserModel.instance($).reqMessageToken(new AsyncManagerListener() {
			@Override
			public void onResult(AsyncManagerResult result) {
				$.closeLoading();
				if(result.isSuccess()) {
					loadMessageList(true);
				} else {
					pullRefreshManager.success();
					$.toast(result.getMessage(), Toast.LENGTH_LONG);
				}
			}
		});
	}
}
