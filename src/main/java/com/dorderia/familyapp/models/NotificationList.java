/*
 * Fetches notification pages and asks the server to mark all notifications read, reporting through
 * an AsyncManagerListener. Both methods post a body from getPostBody with getAcceptJsonHeader
 * through the SNManager's post and parse the reply with jsonParse. A true isSuccess leads to a
 * success callback; otherwise callBackError gets errMsg or the exception's message. loadMsgList
 * returns a new NotificationList and leaves the one it was called on unchanged.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationList extends BaseModel {
	JSONArray notificationList;
	Boolean hasMore;
	Integer counter;
	public JSONArray getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(JSONArray notificationList) {
		this.notificationList = notificationList;
	}

	public Boolean getHasMore() {
		return hasMore;
	}

	public void setHasMore(Boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Integer getCounter() {
		return counter;
	}

	public void setCounter(Integer counter) {
		this.counter = counter;
	}

	public static NotificationList instance(SNManager $) {
		return new NotificationList($);
	}

	public NotificationList(SNManager $) {
		super($);
	}
	
	public void loadMsgList(Integer counter, final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<String, String>();
		// This runs outside any try, so a null counter throws straight to the caller, and no
		// callback fires.
		bodys.put("Counter", counter.toString());
		
		$.post(AppConfig.getGetMsgListUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers,
					String responseBody) {
				try {
					JSONObject r = $.util.jsonParse(responseBody);
					if (r.getBoolean("isSuccess")) {
						NotificationList notificationList = new NotificationList($);
						// Unlike the moments reply, counter and hasMore are read from the top
						// level of the reply. Missing either throws, and the listener receives the
						// exception message.
						notificationList.setCounter(r.getInt("counter"));
						notificationList.setHasMore(r.getBoolean("hasMore"));
						// notificationList stays null when the key is absent.
						if ($.util.jsonNotIsNullOrNoHas(r, "notificationList")) {
							notificationList.setNotificationList(r
									.getJSONArray("notificationList"));
						}
						callBackSuccessResult(listener, notificationList);
					} else {
						callBackError(listener, r
								.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener, e.getLocalizedMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers,
					String responseBody) {
				// The raw response body is passed on as the error message.
				callBackError(listener, responseBody);
			}
		});		
	}
	
	public void reqMarkAllNotificationsRead(final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<String, String>();
		// The user id is read from MeInfoModel's current info when the request is built, not when
		// the reply arrives.
		bodys.put("userId", MeInfoModel.instance($).getCurrentMeInfo().getUserId());
		
		$.post(AppConfig.getReadAllNotificationUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers,
					String responseBody) {
				try {
					JSONObject r = $.util.jsonParse(responseBody);
					if (r.getBoolean("isSuccess")) {
						// Success here carries no result object.
						callBackSuccess(listener);
					} else {
						callBackError(listener, r
								.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener, e.getLocalizedMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers,
					String responseBody) {
				callBackError(listener, responseBody);
			}
		});		
	}
}
