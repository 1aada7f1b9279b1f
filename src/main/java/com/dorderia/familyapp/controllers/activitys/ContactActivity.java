/*
 * Shows the user's contacts: two header rows for service accounts and classes, followed by family
 * contacts sorted by pinyin, with a letter side bar and a text filter. onCreate puts the header
 * names into rowNames by language and creates the refresh manager, whose onCreate callback starts
 * loadContactList. That load requests the contact data, parses the "classes", "family" and
 * "subscriber" arrays, appends family names to rowNames and pictures to contactPictures, and then
 * calls initViews. initViews turns rowNames into sorted rows through filledData and binds a
 * SortAdapter. Tapping a header row opens the service or class screen with the parsed lists, and
 * any other row opens a chat room.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.adapters.SortAdapter;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChannelInfo;
import com.dorderia.familyapp.models.CharacterParser;
import com.dorderia.familyapp.models.ClassesModel;
import com.dorderia.familyapp.models.ContactModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.PinyinComparator;
import com.dorderia.familyapp.models.SideBar;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNListView;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity {

	/**
	 * Set in the refresh manager's onCreate callback before the first load; each successful load
	 * calls setData and success on it.
	 */
	SNRefreshManager<ContactModel> pullRefreshManager;
	@SNInjectElement(id = R.id.listContact)
	SNElement listContact;
	@SNInjectElement(id = R.id.itemContact)
	SNElement itemContact;

	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ListView sortListView;
	private EditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * All rows built by filledData with the headers first; filterData shows it unchanged for empty
	 * text and searches it otherwise.
	 */
	private List<ContactModel> SourceDateList;

	private PinyinComparator pinyinComparator;
	private ListView listView;
	List<ContactModel> datas;
	/**
	 * Header names first, then family contact names in the order the server sent them.
	 */
	List<String> rowNames;
	/**
	 * One picture per family contact, in the same order as the contact names in rowNames.
	 */
	List<String> contactPictures;
	/**
	 * Filled from the "classes" array and sent to MessageClassActivity when the class header row
	 * is tapped.
	 */
	List<ClassesModel> classesModels;
	/**
	 * Filled from "channel_info" of each "subscriber" entry and sent to ServiceActivity when the
	 * service header row is tapped.
	 */
	List<ChannelInfo> serviceModels;
	/**
	 * Family contacts in server order; filledData reads each row's channel id from it by the same
	 * index as contactPictures.
	 */
	List<ContactModel> contactList;
	private SearchView searchView;

	/**
	 * Number of header rows left in the currently filtered list, from 0 to 2.
	 */
	int listNum = 0;
	@Override
	public int onLayout() {
		return R.layout.activity_contact;
	}

	@Override
	public void onInitNavBar() {
		super.onInitNavBar();
		showNavBar();
		navTitleBar.showNavBack();
		navTitleBar.showNavTitle(getString(R.string.message_contact));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rowNames = new ArrayList<String>();
		contactPictures = new ArrayList<>();
			String serviceTitle = getResources().getString(R.string.contact_service);
			String classesTitle = getResources().getString(R.string.contact_classes);
			// Headers are added only when both resource strings equal the English or the Chinese
			// literals. initViews and filledData expect exactly two header entries at the front of
			// rowNames.
			if(serviceTitle.equals("Service")&&classesTitle.equals("Classes")) {
				rowNames.add("Service");
				rowNames.add("Classes");
			}else if(serviceTitle.equals("服务号")&&classesTitle.equals("班级")){
				rowNames.add("服务号");
				rowNames.add("班级");
			}

        mClearEditText = (EditText) findViewById(R.id.filter_edit);
		// setCompoundDrawables draws a drawable only within its bounds, so the search icon is
		// given a 50 by 50 pixel box first.
		Drawable drawable=getResources().getDrawable(R.drawable.ico_search);
		drawable.setBounds(0,0,50,50);
		mClearEditText.setCompoundDrawables(drawable, null, null, null);

        listView = itemContact.toView(SNListView.class);

		listContact.toView(XRefreshView.class).setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		initContactList();

	}

	void initContactList() {
		$.createRefreshManager(listContact, new SNPullRefreshManagerListener() {
			@Override
			public void onRefresh(SNRefreshManager refreshManager) {
				// Passing isRefresh=true replaces the contacts in rowNames and contactPictures with
				// those of the new answer.
				loadContactList(true,true);
			}

			@Override
			public void onLoadMore(SNRefreshManager refreshManager) {
			}

			@Override
			public void onCreate(SNRefreshManager refreshManager) {
				// 访问http接口，请求联系人列表数据
				pullRefreshManager = refreshManager;

				// The first load shows the loading dialog and does not trim rowNames, which holds
				// only the headers at this point.
				loadContactList(true,false);

			}
		});
	}

	void loadContactList(final Boolean isShowLoading,final Boolean isRefresh) {
		if (isShowLoading)
			$.openLoading();
		// Both the channel id and the user id come from the current MessageTokenModel.
		String channelId = MessageTokenModel.instance($).getCurrentMessageTokenModel().getChannel_id();
		String userId = MessageTokenModel.instance($).getCurrentMessageTokenModel().getUser_id();
		UserModel.instance($).reqContactToken(channelId,userId,new AsyncManagerListener() {
			@Override
			public void onResult(AsyncManagerResult result) {
				if (isShowLoading)
					$.closeLoading();
				if (result.isSuccess()) {
					// A missing array or field throws into the catch below, which only logs, so
					// initViews and setData are skipped for that load.
					JSONObject dataDic = (JSONObject) result.getResult();
					try {
						JSONArray familyArray = dataDic.getJSONArray("family");
						JSONArray classArray = dataDic.getJSONArray("classes");
                        JSONArray serviceArray = dataDic.getJSONArray("subscriber");

						contactList = new ArrayList<>();
						classesModels = new ArrayList<>();
						serviceModels = new ArrayList<>();
                        int i=0;
						if (isRefresh) {
							// The last contactPictures.size() entries of rowNames are the old
							// contact names; e.g. with 7 names and 5 pictures, indices 2 to 6 are
							// removed and only the headers are left.
							rowNames.subList(rowNames.size() - contactPictures.size(), rowNames.size()).clear();
							contactPictures.clear();
						}
						// Classes go only into classesModels, not into rowNames, so they appear
						// behind the class header row.
						for (i = 0; i < classArray.length(); i++) {
							ClassesModel classesModel = new ClassesModel($);
							JSONObject dic = (JSONObject) classArray
									.get(i);
							classesModel.initClassesWithJson(dic);
							classesModels.add(classesModel);
						}

						for ( i = 0; i < familyArray.length(); i++) {
							ContactModel contactModel = new ContactModel($);
							JSONObject dic = (JSONObject) familyArray.get(i);
							contactModel.fromJson( dic);
							//设置用户名
							contactModel.setName(dic.getString("name"));
							contactModel.setUser_id(dic.getString("user_id"));
							//设置头像
							contactModel.setPicture(dic.getString("picture"));
							contactModel.setChannel_id(dic.getString("channel_id"));
							// contactPictures[j] lines up with rowNames[j+2], because rowNames already
							// starts with the two header names.
							rowNames.add(contactModel.getName());
							contactPictures.add(contactModel.getPicture());
							contactList.add(contactModel);
						}
                        // Each subscriber entry holds its channel data under "channel_info", which
                        // is parsed into one ChannelInfo.
                        for ( i = 0; i < serviceArray.length(); i++) {
                            ChannelInfo channelInfo = new ChannelInfo($);
                            JSONObject dic = (JSONObject) serviceArray.get(i);

                            JSONObject channelDic = (JSONObject)dic.get("channel_info");
                            channelInfo.initChannelInfoWithJson(channelDic);

                            serviceModels.add(channelInfo);
                        }

						// Each successful load rebuilds the adapter from rowNames and registers the
						// listeners again.
						initViews();
						pullRefreshManager.setData(contactList);
						pullRefreshManager.success();
					} catch (Exception e) {
                        Log.i("e:",e.toString());
					}

				}
			}
		});
	}

	private void initViews(){

		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sideBar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}

			}
		});

		// The same R.id.itemContact view that onCreate stored in listView.
		sortListView = (ListView) findViewById(R.id.itemContact);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String name = ((ContactModel)adapter.getItem(position)).getName();

				// Header rows are recognised by their English or Chinese names and open their
				// screens with the whole parsed list as a Serializable extra.
				if(name == "Service" || name == "服务号") {

					Intent intent = new Intent(ContactActivity.this,ServiceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("service_data", (Serializable) serviceModels);
					intent.putExtras(bundle);
					ContactActivity.this.startActivityAnimate(intent);

				}else if (name == "Classes" || name == "班级") {

					Intent intent = new Intent(ContactActivity.this,MessageClassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("classes_data", (Serializable) classesModels);
					intent.putExtras(bundle);
					ContactActivity.this.startActivityAnimate(intent);

				}else {

					// For a contact row, filledData has set the channel id from contactList, and
					// the name becomes the chat title.
					String channel_id = ((ContactModel)adapter.getItem(position)).getChannel_id();

                    gotoChatRoom(channel_id,name);

                }

			}
		});

		// Rows are built from rowNames, so their order matches the header-then-contact layout
		// before sorting.
		SourceDateList = filledData(rowNames);

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList.subList(2, SourceDateList.size()), pinyinComparator);

		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		mClearEditText = (EditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private List<ContactModel> filledData(List<String> names){
		List<ContactModel> mSortList = new ArrayList<ContactModel>();

		int size = names.size();
		String[] array = names.toArray(new String[size]);

		int size2 = contactPictures.size();
		String[] array2 = contactPictures.toArray(new String[size2]);

		for(int i=0; i<array.length; i++){

			ContactModel sortModel = new ContactModel($);
			sortModel.setName(array[i]);

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(array[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}


			// Row i takes picture contactPictures[i-2], so header rows 0 and 1 get none. For
			// example, row 5 takes contactPictures[3].
			for (int j = 0; j < array2.length; j++) {

				// Matches only when j equals i minus 2, so just one picture is taken per contact
				// row.
				if (j+2 == i) {

					sortModel.setPicture(array2[j]);
					// contactList and contactPictures were filled in the same loop, so index j
					// gives this contact's channel id.
					sortModel.setChannel_id(contactList.get(j).getChannel_id());

					break;
				}

			}

			mSortList.add(sortModel);

		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr){
		List<ContactModel> filterDateList = new ArrayList<ContactModel>();
		// Empty text shows SourceDateList itself, which initViews has already sorted.
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(ContactModel sortModel : SourceDateList){
				String name = sortModel.getName();

				// A row matches when its name contains the text, ignoring case, or its pinyin
				// starts with it, e.g. "zh" matches any name whose pinyin begins with "ZH".
				if(name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())){
					filterDateList.add(sortModel);
				}
			}
			// The filtered list is sorted as a whole, so header rows that match are ordered by
			// letter along with the contacts.
			Collections.sort(filterDateList, pinyinComparator);
		}
		List<String> list = new ArrayList<>();
		for (int i =0;i<filterDateList.size();i++){
			String stringList = filterDateList.get(i).getName();
			list.add(stringList);
		}

		// listNum becomes 2 when both headers of one language match, 1 when only one does, and 0
		// otherwise; e.g. "ser" matches "Service" but not "Classes", giving 1.
		if (list.contains("Service")&&list.contains("Classes")||list.contains("服务号")&&list.contains("班级")){
			listNum = 2;
		}else if (list.contains("Service")&&!list.contains("Classes")){
			listNum = 1;
		}else if (!list.contains("Service")&&list.contains("Classes")){
			listNum = 1;
		}else if (list.contains("服务号")&&!list.contains("班级")){
			listNum = 1;
		}else if (!list.contains("服务号")&&list.contains("班级")){
			listNum = 1;
		}else {
			listNum = 0;
		}
		// The adapter swaps in the filtered rows; SourceDateList itself is never changed by
		// filtering.
		adapter.updateListView(filterDateList);
	}

	void gotoChatRoom(String id,String senderName) {
		// The chat room receives the channel id as "send_id" and the contact's name as
		// "nav_title".
		Intent intent = new Intent($.getActivity(), ChatRoomActivity.class);
		intent.putExtra("send_id", id);
		intent.putExtra("nav_title", senderName);
		$.startActivity(intent);
	}
}
