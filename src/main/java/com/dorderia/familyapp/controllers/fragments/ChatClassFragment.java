/*
 * Shows a provider's classes as groups of an expandable list, each holding the parents of that
 * class, and opens a one-to-one JMessage chat when a parent is tapped. newInstance puts the
 * provider bean into the arguments. onLoadElement reads it along with the stored token and user
 * id, then getClassData fetches the class list. On a reply, getParentData asks for each class's
 * parents one class at a time. Each finished class is appended to uiDataList, which the adapter
 * shares. initView builds the adapter on its first call and only refreshes it afterwards.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import chat.activity.ChatActivity;
import chat.entity.Event;
import chat.entity.EventType;
import chat.model.ChatClassResponse;
import chat.model.ChatParentResponse;
import chat.model.ProviderResponse;
import chat.service.IAddressBookService;
import chat.utils.SharePreferenceManager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.adapters.ChatClassAndParentAdapter;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatClassFragment extends BaseFragment{

	@SNInjectElement(id= R.id.chat_school_name_tv) SNElement chat_school_name_tv;
	@SNInjectElement(id= R.id.chat_class_parent_expandable_lv) SNElement chat_class_parent_expandable_lv;

	/**
	 * Passed to the adapter and read by the child-click handler by group position, so entries must
	 * stay in the order they are appended.
	 */
	private List<UIData> uiDataList = new ArrayList<>();

	private ProviderResponse.DataBean dataBean;

	private ChatClassAndParentAdapter chatClassAndParentAdapter;

	/**
	 * Read from SharePreferenceManager in onLoadElement and sent with every address-book request.
	 */
	String mToken, mUserId;

	private List<ChatClassResponse.DataBean> mChatClassList;

	/**
	 * Use this factory rather than the constructor, because onLoadElement requires the "provide"
	 * argument.
	 */
	public static ChatClassFragment newInstance(ProviderResponse.DataBean dataBean){
		ChatClassFragment chatClassFragment = new ChatClassFragment();

		Bundle bundle= new Bundle();
		bundle.putSerializable("provide",dataBean);
		chatClassFragment.setArguments(bundle);

		return chatClassFragment;
	}

	@Override
	public int onLayout() {
		return R.layout.fragment_chat_class;
	}

	@Override
	public void onLoadElement(SNElement mainElement) {
		super.onLoadElement(mainElement);

		// The key must match the one written in newInstance.
		dataBean = (ProviderResponse.DataBean) getArguments().getSerializable("provide");
		chat_school_name_tv.text(dataBean.getProviderName());

		mToken = SharePreferenceManager.getToken();
		mUserId = SharePreferenceManager.getUserId();

		getClassData();
	}

	/**
	 * Requests the class list for the current provider id. A reply with a body stores the list and
	 * starts the per-class parent requests. A reply with no body goes no further.
	 */
	private void getClassData() {
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("providerid",dataBean.getProviderId());

		RetrofitUtils.create(IAddressBookService.class, AppConfig.getLSHost())
				.getClassList(mToken,mUserId, hashMap).enqueue(
				new Callback<ChatClassResponse>() {
					@Override
					public void onResponse(Call<ChatClassResponse> call, Response<ChatClassResponse> response) {
						ChatClassResponse chatClassResponse = response.body();
						if (chatClassResponse != null ){
							mChatClassList = chatClassResponse.getData();
							getParentData();
						}
					}

					@Override
					public void onFailure(Call<ChatClassResponse> call, Throwable t) {

					}
				});
	}

	/**
	 * concatMap subscribes to a class's inner source only after the previous one completes. Parent
	 * requests therefore go out one at a time, and groups arrive in the order of mChatClassList.
	 * Subscription runs on the io scheduler while results are delivered on the main thread, where
	 * the adapter is touched.
	 */
	private void getParentData() {
		Observable.fromIterable(mChatClassList).
		concatMap(new Function<ChatClassResponse.DataBean, ObservableSource<UIData>>() {
			@Override
			public ObservableSource<UIData> apply(final ChatClassResponse.DataBean dataBean) throws Exception {
				// On success each inner source emits one UIData and completes, letting concatMap
				// move to the next class; a reply with no body or no data completes without one, so
				// that class is left out; a failed call ends the whole chain with an error.
				return Observable.create(new ObservableOnSubscribe<UIData>() {
					@Override
					public void subscribe(final ObservableEmitter<UIData> e) throws Exception {
						HashMap<String, String> hashMap = new HashMap<>();
						hashMap.put("classid",dataBean.getClassId());
						RetrofitUtils.create(IAddressBookService.class, AppConfig.getLSHost())
								.getParentList(mToken,mUserId, hashMap).enqueue(
								new Callback<ChatParentResponse>() {
									@Override
									public void onResponse(Call<ChatParentResponse> call, Response<ChatParentResponse> response) {
										ChatParentResponse chatParentResponse = response.body();
										if (chatParentResponse != null && chatParentResponse.getData() != null){
											UIData uiData = new UIData();

											uiData.setClassData(dataBean);
											// Only getResult2() of the parent reply is kept; it
											// becomes the children of this group.
											uiData.setParentListData(chatParentResponse.getData().getResult2());

											e.onNext(uiData);
										}
										e.onComplete();
									}

									@Override
									public void onFailure(Call<ChatParentResponse> call, Throwable t) {
										e.onError(new Throwable("获取班级列表失败"));
									}
								});
					}
				});
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Observer<UIData>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(UIData value) {
						// Each class's group is shown as soon as it arrives rather than after the
						// whole chain finishes.
						uiDataList.add(value);
						initView();
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {
						// This also covers a chain in which no class produced a group; in that
						// case initView creates the adapter over an empty list.
						initView();
					}
				});
	}

	/**
	 * The first call creates the adapter over uiDataList and installs the child-click listener.
	 * Later calls only notify the adapter, which was given the same list object that onNext
	 * appends to.
	 */
	private void initView() {
		if (chatClassAndParentAdapter == null){
			chatClassAndParentAdapter = new ChatClassAndParentAdapter(getActivity(), uiDataList);

			chat_class_parent_expandable_lv.toView(ExpandableListView.class).setAdapter(chatClassAndParentAdapter);

			chat_class_parent_expandable_lv.toView(ExpandableListView.class).
					setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
													int childPosition, long id) {
							// Group and child positions map straight onto uiDataList and that
							// group's parent list.
							ChatParentResponse.DataBean.Result2Bean result2Bean = uiDataList.get(groupPosition).
									getParentListData().get(childPosition);

							// The lookup is asynchronous, so the chat screen opens from the
							// callback after the click has already returned.
							JMessageClient.getUserInfo(result2Bean.getUserId(), result2Bean.getAppkey(),
									new GetUserInfoCallback() {
										@Override
										public void gotResult(int responseCode, String responseMessage, final UserInfo userInfo) {
											// A failed lookup has no user to chat with.
											if (responseCode != 0) {
												return;
											}
											Intent intent = new Intent();
											intent.setClass(getActivity(), ChatActivity.class);
											intent.putExtra("targetId",
													userInfo.getUserName());
											intent.putExtra("targetAppKey",
													userInfo.getAppKey());
											// The title falls back from note name to nickname to
											// user name. For example, an empty note name with a
											// set nickname gives the nickname.
											String title = userInfo.getNotename();
											if (TextUtils.isEmpty(title)) {
												title = userInfo.getNickname();
												if (TextUtils.isEmpty(title)) {
													title = userInfo.getUserName();
												}
											}
											intent.putExtra("conv_title", title);
											// When no local conversation with this user exists,
											// one is created and posted on the EventBus as a
											// createConversation event, so subscribers learn of
											// it.
											Conversation conv = JMessageClient.getSingleConversation(
													userInfo.getUserName()
													, userInfo.getAppKey());
											if (conv == null) {
												conv = Conversation.createSingleConversation(userInfo.getUserName(),
														userInfo.getAppKey());
												EventBus.getDefault().post(new Event.Builder()
														.setType(EventType.createConversation)
														.setConversation(conv)
														.build());
											}

											getActivity().startActivity(intent);
										}
									});


							// Returning true marks the child click as handled.
							return true;
						}
					});

		}else{
			chatClassAndParentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One group of the expandable list: a class and the parents fetched for it.
	 */
	public static class UIData{

		private ChatClassResponse.DataBean classData;
		private List<ChatParentResponse.DataBean.Result2Bean> parentListData;

		public ChatClassResponse.DataBean getClassData() {
			return classData;
		}

		public void setClassData(ChatClassResponse.DataBean classData) {
			this.classData = classData;
		}

		public List<ChatParentResponse.DataBean.Result2Bean> getParentListData() {
			return parentListData;
		}

		public void setParentListData(List<ChatParentResponse.DataBean.Result2Bean> parentListData) {
			this.parentListData = parentListData;
		}
	}

}
