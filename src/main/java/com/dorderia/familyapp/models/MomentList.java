/*
 * Requests one page of moments and hands it back as a new MomentList through an
 * AsyncManagerListener. loadMomentsList builds a JSON body from the counter, optional tag name,
 * optional date range and child ids, and passes it through getPostBodyMap. It posts the body with
 * its own AsyncHttpClient. On a reply whose isSuccess is true, it builds a fresh MomentList from
 * the data object's counter, hasMore and momentInfoList. The instance the call runs on is never
 * changed; results reach the caller only through the listener.
 */
package com.dorderia.familyapp.models;

import android.text.TextUtils;
import android.util.Log;

import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sn.main.SNManager;
import com.utils.DateUtils;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class MomentList extends BaseModel {
	/**
	 * Stays null when the reply has no momentInfoList.
	 */
	JSONArray momentList;
	Boolean hasMore;
	Integer counter;
	public JSONArray getMomentList() {
		return momentList;
	}

	public void setMomentList(JSONArray momentList) {
		this.momentList = momentList;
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

	public static MomentList instance(SNManager $) {
		return new MomentList($);
	}

	public MomentList(SNManager $) {
		super($);
	}

	public static String toURLEncoded(String value) {
		// Null and empty input both give "", as does any encoding exception. Otherwise "a b"
		// becomes "a+b" through URLEncoder's form encoding.
		if (value == null || value.equals("")) {
			return "";
		}

		try {
			String str = new String(value.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception e) {
		}

		return "";
	}

	public void loadMomentsList(Integer counter,String [] paChilds, Date startDate, Date endDate, String tagName, final AsyncManagerListener listener) {
		// A new client per call, on ports 80 and 443, with a 60000 ms (60 second) timeout.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		client.setTimeout(60000);
		Map<String, Object> bodyObject = new HashMap<String, Object>();
		ByteArrayEntity jsonModel = null;
		try {
			// A null counter throws here, inside the try, so the listener gets an error and no
			// request is sent.
			bodyObject.put("Counter", counter.toString());
			if (tagName != null) {
				bodyObject.put("tagName", tagName);
			}

			if (startDate != null) {
				bodyObject.put("startDate",DateUtils.getFullDate(startDate));
			}

			if (endDate != null) {
				bodyObject.put("endDate", DateUtils.getFullDate(endDate));
			}
			
			// PaChildId is always sent. It is an empty array when paChilds is null or empty or its
			// first entry is blank after trimming; otherwise the whole array is sent, later blank
			// entries included. A null first entry throws and takes the error path.
			if (paChilds != null && paChilds.length > 0 && !TextUtils.isEmpty(paChilds[0].trim())) {
				bodyObject.put("PaChildId", paChilds);
			} else {
				bodyObject.put("PaChildId", new String[]{});
			}
			
			// The map is replaced by getPostBodyMap's result before Gson serializes it as UTF-8
			// JSON.
			bodyObject = getPostBodyMap(bodyObject);
			Gson gson = new Gson();
			jsonModel = new ByteArrayEntity(gson.toJson(bodyObject).getBytes(
					"UTF-8"));
			jsonModel.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (Exception ex) {
			callBackError(listener);
			return;
		}

		client.post($.getContext(), AppConfig.getMomentsUrl(), jsonModel,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							try {
								String r = new String(responseBody, "UTF-8");
								JSONObject jsonresult = $.util.jsonParse(r);
								// A false isSuccess reports the reply's messagefa text. data must
								// hold counter and hasMore; if either is missing, getInt or
								// getBoolean throws, and the exception message goes to
								// callBackError.
								if (jsonresult.getBoolean("isSuccess")) {
									Log.i("jsonresult", (new Gson()).toJson(jsonresult));
									JSONObject data = jsonresult
											.getJSONObject("data");
									MomentList momentList = new MomentList($);
									momentList.setCounter(data
											.getInt("counter"));
									momentList.setHasMore(data
											.getBoolean("hasMore"));
									if ($.util.jsonNotIsNullOrNoHas(data, "momentInfoList")) {
										momentList.setMomentList(data
												.getJSONArray("momentInfoList"));
									}
									Log.i("jsonresult2", (new Gson()).toJson(momentList));
									callBackSuccessResult(listener, momentList);
								} else {
									callBackError(listener,
											jsonresult.getString("messagefa"));
								}

							} catch (Exception e) {
								e.printStackTrace();
								callBackError(listener, e.getLocalizedMessage());
							}
						} else {
							// A null body is reported as an error with no message.
							callBackError(listener);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Transport failures and non-success HTTP statuses pass the throwable's
						// message to the listener.
						callBackError(listener, error.getMessage());
					}
				});

	}
}
