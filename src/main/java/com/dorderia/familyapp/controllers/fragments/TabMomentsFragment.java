/*
 * Drives the moments tab: a paged, pull-to-refresh list of moments filtered by child, date range
 * and tag, and a local daily-report HTML page in a WebView, switched by a segment control. Filter
 * state lives in currentChildId, mStartDate, mEndDate and tagName. Every reload goes through
 * loadMomentsListData, which also pushes the selected child to the page through reloadKid. App
 * events and one EventBus code from other screens (delete, reply, filter, refresh) either feed
 * that same reload or patch the list in place. The page calls back by navigating to bridge URLs,
 * which mDailyWebViewClient intercepts and either answers or turns into activity launches.
 * onLoadElement wires the listeners, the refresh manager and the WebView, and onDestroy undoes its
 * EventBus registration.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.andview.refreshview.XRefreshView;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.activitys.DailyReportNewWebActivity;
import com.dorderia.familyapp.controllers.activitys.HomeActivity;
import com.dorderia.familyapp.controllers.activitys.MessageNewWebActivity;
import com.dorderia.familyapp.controllers.activitys.MomentFilterActivity;
import com.dorderia.familyapp.controllers.activitys.NotificationActivity;
import com.dorderia.familyapp.controllers.activitys.PhotosBrowserActivity;
import com.dorderia.familyapp.controllers.activitys.ReadFileActivity;
import com.dorderia.familyapp.controllers.activitys.VideoPlayActivity;
import com.dorderia.familyapp.controllers.adapters.ChildAdapter;
import com.dorderia.familyapp.controllers.adapters.FilterAdapter;
import com.dorderia.familyapp.controllers.adapters.SkillAdapter;
import com.dorderia.familyapp.controllers.injects.MomentInject;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.dialogs.ImageBrowserDialog;
import com.dorderia.familyapp.event.EventBusBundle;
import com.dorderia.familyapp.event.EventBusCode;
import com.dorderia.familyapp.filehelper.CFFileHelper;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Attachment;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.MomentList;
import com.dorderia.familyapp.models.Skill;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.views.X5WebView;
import com.google.gson.Gson;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.SNImageView;
import com.sn.controlers.SNListView;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tendcloud.tenddata.TCAgent;
import com.utils.CommonUtil;
import com.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the item click listener for all three popup lists (child filter, skill and child
 * profile); onItemClick tells them apart by comparing the parent view.
 */
public class TabMomentsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @SNInjectElement(id = R.id.listMoment)
    protected SNElement listMoment;
    @SNInjectElement(id = R.id.navTitle)
    protected SNElement navTitle;
    @SNInjectElement(id = R.id.itemMoment)
    protected SNElement itemMoment;
    @SNInjectElement(id = R.id.badgeLayout)
    protected SNElement badgeLayout;
    @SNInjectElement(id = R.id.bedgePoint)
    protected SNElement bedgePoint;
    @SNInjectElement(id = R.id.bedgeBox)
    protected SNElement bedgeBox;
    @SNInjectElement(id = R.id.filter)
    protected SNElement filter;
    @SNInjectElement(id = R.id.tv_filter_str)
    protected SNElement filterStr;
    @SNInjectElement(id = R.id.clear)
    protected SNElement clear;
    @SNInjectElement(id = R.id.filterLayout)
    protected SNElement filterLayout;
    @SNInjectElement(id = R.id.arrowImage)
    protected SNElement arrowImage;
    @SNInjectElement(id = R.id.scroImages)
    protected SNElement scroImages;
    @SNInjectElement(id = R.id.timeLine)
    protected SNElement timeLine;
    @SNInjectElement(id = R.id.no_layout)
    protected SNElement no_layout;
    @SNInjectElement(id = R.id.list_layout)
    protected SNElement list_layout;
    /**
     * Hosts the SegmentControlView. Index 0 shows momentsFL and any other index shows webview.
     */
    @SNInjectElement(id = R.id.segment_view)
    protected SNElement segment_view;
    @SNInjectElement(id = R.id.webview_daily)
    protected SNElement webview;
    @SNInjectElement(id = R.id.fl_moments)
    public SNElement momentsFL;

    /**
     * Children for the filter popup, rebuilt by loadChildList with a synthetic "all" entry at
     * index 0. It is null until the first successful load, and then initPopWindow shows no list.
     */
    private List<ChildInfo> infoList;
    private ListView filterListView;
    private ListView skillListView;
    private ListView childListView;
    /**
     * Paging state from the last server result; its counter and hasMore flag decide what
     * onLoadMore requests.
     */
    private MomentList momentListModel;
    /**
     * Set in the refresh manager's onCreate callback. Every method that reads it relies on that
     * callback having run.
     */
    private SNRefreshManager<Moment> pullRefreshManager;
    /**
     * Shared by the filter, child and skill popups. Opening one replaces the reference, so
     * onItemClick dismisses whichever popup was opened last.
     */
    private PopupWindow popupWindow;
    private TextView titleView;
    private ListView momentsListView;
    private Boolean isFiltered = false;
    /**
     * Active filters; a null tag or date means that filter is off. filterString may fill in the
     * missing half of the date range.
     */
    private String tagName;
    /**
     * Selected child id. The empty string is the id that the "all" entry carries, and it is sent
     * as the only element of the child array.
     */
    private String currentChildId = "";
    private Date mStartDate;
    private Date mEndDate;
    private X5WebView mDailyWeb;
    private SegmentControlView segment;

    @Override
    protected int onLayout() {
        return R.layout.fragment_moments;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Runs on every visibility change, so the nav bar state and the theme tint are applied
        // again each time this tab comes back.
        getBaseActivity().hideNavBar();
        getBaseActivity().getTintManager().setTintColor(getResources().getColor(R.color.theme));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends analytics page timing with the same page name that onResume passes to onPageStart,
        // so the two calls pair up.
        TCAgent.onPageEnd($.getContext(), "Moments List");
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart($.getContext(), "Moments List");
        // listMoment is non-null only after injection, so a resume before the view exists skips
        // the reload. Each later resume silently refreshes the badge and the first page, keeping
        // the current filters.
        if (listMoment != null) {
            loadMsgData();
            loadMomentsListData(0, true, mStartDate, mEndDate, tagName, false);
        }
    }

    @Override
    protected void onLoadElement(SNElement snElement) {
        super.onLoadElement(snElement);

        // Pairs with the unregister in onDestroy. Without it, receiveEventBus never fires.
        EventBus.getDefault().register(this);

        // Counter 0 stands for the first page until a server result replaces this model.
        momentListModel = new MomentList($);
        momentListModel.setCounter(0);

        titleView = navTitle.toView(TextView.class);

        /**
         * init moments list
         */
        initMomentsList();

        //set Badge
        setBadge("0");

        filterLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Opens the child filter popup below the title. Its arrow icon is switched to the
                // open state while the popup is shown.
                initPopWindow();
                TCAgent.onEvent($.getContext(), "Click Student Filter");
            }
        });

        badgeLayout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                getActivity().startActivity(intent);
            }
        });

        filter.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Seeds the filter screen with the current dates. The "moment_filter" handler
                // below reads the same extra keys, "startDate" and "endDate".
                Intent intent = new Intent(getActivity(), MomentFilterActivity.class);
                intent.putExtra("startDate", mStartDate);
                intent.putExtra("endDate", mEndDate);
                getActivity().startActivity(intent);
            }
        });

        clear.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Clears the date and tag filters but keeps currentChildId. filterString then
                // empties the label and hides this button before the reload.
                mStartDate = null;
                mEndDate = null;
                tagName = null;
                filterString();
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            }
        });

        //delete moment
        $.setAppEventListener("delete_moment", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                String momentId = intent.getStringExtra("momentId");
                // Deletes on the server and reloads the first page only on success. A failure
                // leaves the list as it is and shows no message.
                Moment.instance($).deleteMoment(momentId, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        if(result.isSuccess()){
                            loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
                        }
                    }
                });
            }
        });

        $.setAppEventListener("moment_filter", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // Both dates arrive as Serializable extras and either may be null. filterString
                // fills in a missing half before the reload reads the fields.
                mStartDate = (Date) intent.getSerializableExtra("startDate");
                mEndDate = (Date) intent.getSerializableExtra("endDate");
                filterString();
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            }
        });

        $.setAppEventListener("moment_tag_filter", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // Replaces only the tag; the date range is kept.
                tagName = intent.getStringExtra("tagName");
                filterString();
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            }
        });

        //child profile
        $.setAppEventListener("show_child", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // The tap position arrives as two string extras. Integer.valueOf turns them into
                // the anchor coordinates for initChildPopWindow.
                List<ChildInfo> childData = (List<ChildInfo>) intent.getSerializableExtra("childs_data");
                String location_y = intent.getStringExtra("location_height");
                String location_x = intent.getStringExtra("location_width");
                initChildPopWindow(childData, Integer.valueOf(location_x), Integer.valueOf(location_y));
            }
        });

        //skill pop window
        $.setAppEventListener("pop_skill", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                String skillId = intent.getStringExtra("skill_id");
                // The spinner covers the skill request and is closed in both the success and the
                // failure branch.
                $.openLoading();
                Skill.instance($).reqSkillList(skillId, new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            List<Skill> skillList = (List<Skill>) result.getResult();
                            // A null education selects list mode in initSkillPopWindow.
                            initSkillPopWindow(skillList, null);
                        } else {
                            $.toast(result.getMessage(), 2);
                        }
                    }
                });
            }
        });

        $.setAppEventListener("homeEducation", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                String education = intent.getStringExtra("education");
                // Null skills make the same popup hide its list and show the education text
                // instead.
                initSkillPopWindow(null, education);
            }
        });

        no_layout.click(new SNOnClickListener() {

            @Override
            public void onClick(SNElement snElement) {
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            }
        });

        // The list inside listMoment. Its first visible position drives the time line overlay.
        momentsListView = itemMoment.toView(SNListView.class);

        // The time line label stays hidden until the list is scrolled past its first row.
        timeLine.visible(View.GONE);

        listMoment.toView(XRefreshView.class).setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the label only when scrolling stops. hideTimeLineView decides whether the
                // list is back at its very top.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideTimeLineView(momentsListView.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While row 0 is first, the label keeps its current state. Past that, it shows the
                // date of the first visible moment.
                if (firstVisibleItem > 0) {
                    showTimeLineView(firstVisibleItem);
                }
            }
        });

        //MomentDetail reply
        $.setAppEventListener("reply_comment", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // Rebuilds the list in order, swapping in a moment parsed from the "momentDetail"
                // object of moment_json for each entry whose id equals moment_id. Other entries
                // keep their objects. Example: ids [a, b, c] with moment_id b give [a, parsed, c].
                // If no id matches, the same moments are set back.
                List<Moment> datas = pullRefreshManager.getData();
                String momentId = intent.getStringExtra("moment_id");
                List<Moment> newDatas = new ArrayList<Moment>();
                String momentJson = intent.getStringExtra("moment_json");

                Moment newMoment = new Moment($);
                JSONObject object = $.util.jsonParse(momentJson);
                try {
                    JSONObject data = object.getJSONObject("momentDetail");
                    newMoment.initMomentWithJson(data);
                } catch (Exception e) {
                }
                for (int i = 0; i < datas.size(); i++) {
                    Moment m = datas.get(i);
                    if (m.getMomentId().equals(momentId)) {
                        m = newMoment;
                    }
                    newDatas.add(m);
                }
                // Calls success after setData, the same order loadMomentsListData uses after it
                // changes the data.
                pullRefreshManager.setData(newDatas);
                pullRefreshManager.success();
            }
        });

        //refresh moment tab
        $.setAppEventListener("refresh_moment", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // Full first-page reload with the spinner, the same call the clear button and the
                // empty layout use.
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            }
        });

        //read allMsg notification
        $.setAppEventListener("read_allnotification", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // Goes through setBadge's zero case, which hides the badge box.
                setBadge("0");
            }
        });

        segment = segment_view.toView(SegmentControlView.class);
        segment.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // tab_add belongs to HomeActivity. The cast assumes this fragment is hosted there,
                // and the null checks skip the toggle when the fragment is detached or tab_add is
                // not bound.
                if (newSelectedIndex == 0) {
                    momentsFL.visible(View.VISIBLE);
                    webview.visible(View.GONE);
                    if (getActivity() != null && ((HomeActivity) getActivity()).tab_add != null) {
                        ((HomeActivity) getActivity()).tab_add.visible(View.VISIBLE);
                    }
                } else {
                    webview.visible(View.VISIBLE);
                    momentsFL.visible(View.GONE);
                    if (getActivity() != null && ((HomeActivity) getActivity()).tab_add != null) {
                        ((HomeActivity) getActivity()).tab_add.visible(View.GONE);
                    }
                }
            }
        });

        // mDailyWeb is assigned only here, after initMomentsList, so any moment load started
        // before this line skips the reloadKid call.
        mDailyWeb = webview.toView(X5WebView.class);
        initWebview();
    }

    private void initWebview() {
        // The WebView setup runs through runOnUiThread. Cookies are synced before the first page
        // load.
        $.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieSyncManager.createInstance(getContext());
                CookieSyncManager.getInstance().sync();
                mDailyWeb.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView webview, int newProgress) {
                        // Turns off network image blocking once progress reaches 100.
                        if (newProgress == 100) {
                            mDailyWeb.getSettings().setBlockNetworkImage(false);
                        }
                    }
                });
                mDailyWeb.setWebViewClient(getWebClient());
                // Loads the local page. Bridge calls from it come back through
                // mDailyWebViewClient.
                mDailyWeb.loadUrl(getWebviewUrl());
            }
        });
    }

    /**
     * Kept in a field, so getWebClient returns the same client on every call.
     */
    private WebViewClient mDailyWebViewClient = new WebViewClient() {
        // Bridge requests arrive as navigations, and the keyword checks run in this order, so a
        // URL that contains two keywords is handled by the first branch only. A handled URL returns
        // true, so the WebView does not load it; any other URL returns false and loads as usual.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("", "mDailyWebViewClient shouldOverrideUrlLoading:" + url);
            if (url.contains("getUser")) {
                // The token and user id are sent only when the page now in the view lies under the
                // local dailyreportfa folder with no ".." in its URL. Otherwise false is returned
                // and the URL loads normally.
                if (!isLocalDailyPage(view)) {
                    return false;
                }
                int callbackId = Integer.parseInt(url.split("//")[1].split("/")[0]);
                Cache cache = Cache.instance($).getCurrentCache();
                UserModel userModel = UserModel.instance($).getCurrentUser();
                getUser user = new getUser();
                user.token = userModel.getAccessCode();
                user.user_id = userModel.getUserId();
                user.language = cache.isChinese() ? "zh-Hans" : "en";
                // A null IsCN flag counts as false and gives "usprod".
                if (cache.getIsCN() != null && cache.getIsCN()) {
                    user.env = "shprod";
                } else {
                    user.env = "usprod";
                }
                // Builds a JavaScript object literal with unquoted keys and the user serialized by
                // Gson, and echoes the request's callback id back to JSBridge.receiveMessage. The
                // value callback only logs the result.
                String str = "{bridgeName:'getUser',data:" + new Gson().toJson(user) + ",callbackId:" + callbackId + "}";
                mDailyWeb.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i("Info", "studio:" + value);
                    }
                }, str);
            } else if (url.contains("getCurrentLanguage")) {
                // Parses the id the same way as getUser, but this branch has no isLocalDailyPage
                // check. The language is "zh-Hans" or "en".
                int id = Integer.parseInt(url.split("//")[1].split("/")[0]);
                Language language = new Language();
                language.language = Cache.instance($).getCurrentCache().isChinese() ? "zh-Hans" : "en";
                String str = "{bridgeName:'getCurrentLanguage',data:" + new Gson().toJson(language) + ",callbackId:" + id + "}";
                mDailyWeb.getJsAccessEntrace().quickCallJs("JSBridge.receiveMessage", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                }, str);
            } else if (url.contains("readFile")) {
                try {
                    // Everything after the first "url=" is the file part, and "&name=" separates
                    // the encoded file URL from the display name. Image extensions are matched
                    // anywhere in that part and open the photo browser with the decoded URL.
                    String fileUrl = url.split("url=")[1];
                    if (fileUrl.contains(".png") || fileUrl.contains(".jpg") || fileUrl.contains(".jpeg") || fileUrl.contains(".bmp")) {
                        String imgUrl = URLDecoder.decode(fileUrl.split("&name=")[0], "utf-8");// 解码
                        if (!TextUtils.isEmpty(imgUrl)) {
                            Intent intent = new Intent($.getContext(), PhotosBrowserActivity.class);
                            intent.putExtra("url", imgUrl);
                            $.startActivity(intent);
                        }
                    } else {
                        // Non-image files get the name and the file URL decoded separately, and a
                        // type from the chain below.
                        String name = fileUrl.split("&name=")[1];
                        name = URLDecoder.decode(name, "utf-8");// 解码
                        String realFile = URLDecoder.decode(fileUrl.split("&name=")[0], "utf-8");// 解码
                        String type = "";
                        // The order matters because ".docx" contains ".doc": the doc test excludes
                        // ".docx" first. Example: "a.docx" fails the doc test and matches docx.
                        // ".pptx" and ".xlsx" work the same way, and a file matching none keeps
                        // type "".
                        if (realFile.contains(".pdf")) {
                            type = "pdf";
                        } else if (realFile.contains(".doc") && !realFile.contains(".docx")) {
                            type = "doc";
                        } else if (realFile.contains(".docx")) {
                            type = "docx";
                        } else if (realFile.contains(".ppt") && !realFile.contains(".pptx")) {
                            type = "ppt";
                        } else if (realFile.contains(".pptx")) {
                            type = "pptx";
                        } else if (realFile.contains(".xls") && !realFile.contains(".xlsx")) {
                            type = "xls";
                        } else if (realFile.contains(".xlsx")) {
                            type = "xlsx";
                        }
                        Attachment attachment = new Attachment($);
                        attachment.setName(name);
                        // Size is always "1". The attachment is passed whole to ReadFileActivity.
                        attachment.setSize("1");
                        attachment.setType(type);
                        attachment.setUrl(realFile);
                        Intent intent = new Intent(getActivity(), ReadFileActivity.class);
                        intent.putExtra("attachment", attachment);
                        startActivity(intent);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (url.contains("openVideo")) {
                // The text after "url=" is handed to VideoPlayActivity without decoding, unlike
                // readFile.
                String path = url.split("url=")[1];
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);
            } else if (url.contains("hideBottomBar")) {
                // The cast reaches HomeActivity's bottom bar. A NullPointerException, such as from
                // a detached fragment, is caught and the request is dropped.
                try {
                    ((HomeActivity) $.getActivity()).showHideBottomBar(false);
                } catch (NullPointerException e) {
                    e.fillInStackTrace();
                }
            } else if (url.contains("showBottomBar")) {
                try {
                    ((HomeActivity) $.getActivity()).showHideBottomBar(true);
                } catch (NullPointerException e) {
                    e.fillInStackTrace();

                }
            } else if (url.contains("openExternalLink")) {
                try {
                    // Expects "title=" before "&url=": newUrl is everything after "&url=", and
                    // title is the text between "title=" and "&url=". Example: "...title=Hi&url=u"
                    // gives title "Hi" and url "u". Any exception, such as a missing part, is
                    // caught and nothing opens.
                    String newUrl = url.split("&url=")[1];
                    String title = url.split("&url=")[0].split("title=")[1];
                    Intent intent = new Intent(getContext(), MessageNewWebActivity.class);
                    intent.putExtra("url", newUrl);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            } else if (url.contains("openNewWindow")) {
                // The text after the first "url=" opens, as it is, in DailyReportNewWebActivity.
                String newUrl = url.split("url=")[1];
                Intent intent = new Intent(getContext(), DailyReportNewWebActivity.class);
                intent.putExtra("url", newUrl);
                startActivity(intent);
            } else {
                // An unmatched URL returns false, so the WebView loads it itself.
                return false;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }
    };

    private String getWebviewUrl() {
        String filePath = CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/";
        //  加载本地模板或者代码
        return "file://" + filePath + "dailyreportfa/index.html#/dailyreport";
    }

    private WebViewClient getWebClient() {
        return mDailyWebViewClient;
    }

    /**
     * Checks the page already shown in the view, not the requested URL. A null current URL returns
     * false.
     */
    private boolean isLocalDailyPage(WebView view) {
        String current = view.getUrl();
        String base = "file://" + CFFileHelper.getInstance().getHtmlPath().getAbsolutePath() + "/dailyreportfa/";
        return current != null && current.startsWith(base) && !current.contains("..");
    }

    /**
     * Serialized by Gson, whose reflection also includes private fields. The field name becomes
     * the JSON key.
     */
    private class Language {
        private String language;
    }

    /**
     * Field names are the JSON keys of the getUser reply, so renaming one changes the payload the
     * page receives.
     */
    private class getUser {
        public String token;
        public String user_id;
        public String env;
        public String language;
    }

    /**
     * Uses the list position as an index into the refresh manager's data, and shows that moment's
     * publish time formatted by CommonUtil.getTimeLineDate.
     */
    private void showTimeLineView(int position) {
        timeLine.visible(View.VISIBLE);
        List<Moment> moments = pullRefreshManager.getData();
        Moment moment = moments.get(position);
        timeLine.text(CommonUtil.getTimeLineDate(moment.getPublishedTime()));
    }

    private void hideTimeLineView(int position) {
        // -top + height * firstVisiblePosition is 0 only when position 0 is first and its top is
        // at 0, given a positive row height. Example: position 0 with top -30 gives 30, so the
        // label stays; top 0 gives 0 and hides it.
        View firstChild = momentsListView.getChildAt(0);
        int firstVisiblePosition = momentsListView.getFirstVisiblePosition();
        int top = firstChild.getTop();
        if (-top + firstChild.getHeight() * firstVisiblePosition == 0) {
            timeLine.visible(View.GONE);
        }
    }

    private void initSkillPopWindow(List<Skill> skills, String education) {
        // Sizes the popup from the screen: 50 px narrower and 400 px shorter. Example: 1080 x 1920
        // gives 1030 x 1520.
        WindowManager wm = (WindowManager) $.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        View contentView = LayoutInflater.from($.getContext()).inflate(R.layout.menu_skill_list, null);

        contentView.setBackgroundColor(0x00000000);
        popupWindow = new PopupWindow(getActivity().findViewById(R.id.mainLayout), width - 50, height - 400);
        popupWindow.setContentView(contentView);
        // Dims the window while the popup is open, and the dismiss listener restores full alpha.
        setBackgroundAlpha(0.4f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        SNImageView closeView = (SNImageView) contentView.findViewById(R.id.close_popview);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        skillListView = (ListView) contentView.findViewById(R.id.popup_view_listView);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_education);
        // Null skills select education mode: the list is hidden and the text shown.
        if (skills == null) {
            skillListView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(education);
        } else {
            SkillAdapter adapter = new SkillAdapter(skills, $.getContext());
            skillListView.setAdapter(adapter);
            // Row taps reach onItemClick, which for this list only dismisses the popup.
            skillListView.setOnItemClickListener(this);
        }
        popupWindow.setFocusable(true);
        // Focusable, so it takes input while open. It is placed at (25, 200) with NO_GRAVITY in
        // the window of titleView.
        popupWindow.showAtLocation(titleView, Gravity.NO_GRAVITY, 25, 200);
    }

    private void initChildPopWindow(List<ChildInfo> datas, Integer location_x, Integer location_y) {
        // Estimates the popup height from the child count: 3 children give px(132). If that height
        // plus px(24), below location_y, would pass the screen height less px(48), the "down"
        // layout is used and the popup is placed above the tap.
        int popupHeight = $.px((40 * datas.size()) + 12);
        int windowHeight = $.getActivity().getWindowManager().getDefaultDisplay().getHeight() - $.px(48.0f);
        Boolean isShowDown = false;
        if ((location_y + popupHeight + $.px(24.0f)) > windowHeight) {
            isShowDown = true;
        }
        View contentView = LayoutInflater.from($.getContext()).inflate(R.layout.menu_child_list, null);
        if (isShowDown) {
            contentView = LayoutInflater.from($.getContext()).inflate(R.layout.menu_child_list_down, null);
        }
        contentView.setBackgroundColor(0xffffffff);
        ImageView arrow = (ImageView) contentView.findViewById(R.id.up_arrow);
        SNElement arrow_element = $.create(arrow);
        // Fixed width 500 px. Both placements below put its left edge at screen width - 520.
        popupWindow = new PopupWindow(getActivity().findViewById(R.id.mainLayout), 500, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        childListView = (ListView) contentView.findViewById(R.id.popup_view_listView);
        ChildAdapter adapter = new ChildAdapter(datas, $.getContext());
        childListView.setAdapter(adapter);
        childListView.setOnItemClickListener(this);
        // With a background drawable set, setOutsideTouchable makes a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager wm = (WindowManager) $.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // Positions the arrow from the tap: screen width minus location_x, less 93. Example: width
        // 1080 and x 900 give 180, so the right margin is 87.
        Integer marginValue = this.getResources().getDisplayMetrics().widthPixels - location_x;
        arrow_element.marginRight(marginValue - 93);
        // In down mode the popup's top sits popupHeight above location_y; otherwise it sits px(30)
        // below it.
        if (isShowDown) {
            popupWindow.showAtLocation(titleView, Gravity.NO_GRAVITY, width - 520, location_y - popupHeight);
        } else {
            popupWindow.showAtLocation(titleView, Gravity.NO_GRAVITY, width - 520, location_y + $.px(30.0f));
        }
    }

    private void initPopWindow() {
        // The arrow shows the open icon now, and the dismiss listener switches it back to closed.
        arrowImage.image(getResources().getDrawable(R.drawable.ico_arrow_open));
        View contentView = LayoutInflater.from($.getContext()).inflate(R.layout.menu_filter_list, null);
        contentView.setBackgroundColor(0x00000000);
        popupWindow = new PopupWindow(getActivity().findViewById(R.id.mainLayout), $.px(120.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.image(getResources().getDrawable(R.drawable.ico_arrow_close));
            }
        });

        // Without children the list stays unbound and the popup shows only its empty layout.
        if (infoList != null && infoList.size() > 0) {
            filterListView = (ListView) contentView.findViewById(R.id.popup_view_listView);
            FilterAdapter adapter = new FilterAdapter(infoList, $.getContext());
            filterListView.setAdapter(adapter);
            filterListView.setOnItemClickListener(this);
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(titleView, Gravity.NO_GRAVITY, 0, $.px(64.0f));
    }

    /**
     * Changes the alpha of the whole activity window and sets the dim flag. The skill popup passes
     * 0.4 while open and 1 on dismiss.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = $.getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        $.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        $.getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the child filter list changes state. Taps in the skill and child-profile lists just
        // close the popup.
        if (parent == filterListView) {
            ChildInfo childInfo = infoList.get(position);
            currentChildId = childInfo.getPaChildId();
            // Clears the held moments before the reload starts, so the list is empty until the
            // selected child's first page arrives.
            pullRefreshManager.clearData();
            loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            String name = childInfo.getFirstName();
            // In zh-Hans the last name comes first with no space; otherwise it is "first last".
            // Example: first "Ming", last "Li" give "LiMing" or "Ming Li". An empty last name
            // leaves the first name alone.
            if ($.util.strIsNotNullOrEmpty(childInfo.getLastName())) {
                Cache cache = Cache.instance($).getCurrentCache();
                if (cache.getlanguage().equals("zh-Hans")) {
                    name = childInfo.getLastName() + childInfo.getFirstName();
                } else {
                    name = childInfo.getFirstName() + " " + childInfo.getLastName();
                }
            }
            List<ChildInfo> tempList = new ArrayList<ChildInfo>();
            // Writes the new filtered id onto every child. The rebuilt list holds the same objects
            // in the same order.
            for (int i = 0; i < infoList.size(); i++) {
                ChildInfo child = infoList.get(i);
                child.setFilteredId(currentChildId);
                tempList.add(child);
            }
            infoList = tempList;
            navTitle.text(name);
        }
        // Runs for every list, so any popup closes after a tap.
        popupWindow.dismiss();
    }

    void initMomentsList() {
        $.createRefreshManager(listMoment, 10, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                // Pull-to-refresh reloads the children, badge, class config and first page, all
                // without the spinner.
                loadChildList();
                loadMsgData();
                loadClassConfigData();
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, false);
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {
                // Uses the last result's counter as the next offset. When hasMore is false,
                // success ends the load-more without a request.
                if (momentListModel.getHasMore()) {
                    loadMomentsListData(momentListModel.getCounter(), false, mStartDate, mEndDate, tagName, false);
                } else {
                    manager.success();
                }
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                // Stored first, so every later use of pullRefreshManager, including the loads
                // below, finds it set.
                pullRefreshManager = manager;
                itemMoment.bindListAdapter(manager, R.layout.adapter_moment, MomentInject.class);

                //ImageView click
                itemMoment.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {
                        MomentInject momentInject = (MomentInject) snAdapterViewInject;
                        Moment moment = momentInject.getData(Moment.class);
                        // Image taps with a position above -1 open the browser at that index,
                        // using the moment's picture URLs. Elements that fail the String cast are
                        // skipped.
                        JSONArray imgList = moment.getPictureURLArr();
                        if (imgList != null) {
                            ArrayList<String> dataList = new ArrayList<String>();
                            if (momentInject.getPos() > -1) {
                                for (int i = 0; i < imgList.length(); i++) {
                                    try {
                                        dataList.add((String) imgList.get(i));
                                    } catch (Exception e) {
                                    }
                                }
                                ImageBrowserDialog imageBrowserDialog = new ImageBrowserDialog($.getContext());
                                imageBrowserDialog.setUrls(dataList);
                                imageBrowserDialog.setDefaultShow(momentInject.getPos());
                                imageBrowserDialog.show();
                            }
                        }
                    }
                });

                // The first load shows the spinner, unlike pull-to-refresh.
                loadChildList();
                loadMsgData();
                loadClassConfigData();
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
            }
        });
    }

    //load class config from server
    void loadClassConfigData() {
        // Requested on each refresh; the result is not used here.
        UserModel.instance($).reqClassConfig(new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {

            }
        });
    }

    void loadMsgData() {
        // The unread count comes back as the result message text.
        UserModel.instance($).reqMsgCount(new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    setBadge(result.getMessage());
                }
            }
        });
    }

    void setBadge(String msgCount) {
        // msgCount must be decimal integer text. "0" hides the box, and any other value is shown
        // verbatim in the point.
        int badgeCount = Integer.parseInt(msgCount);
        if (badgeCount == 0) {
            bedgeBox.visible(View.GONE);
        } else {
            bedgeBox.visible(View.VISIBLE);
            bedgePoint.text(msgCount);
        }
    }

    void loadChildList() {
        // Sends currentChildId. On success it replaces infoList and inserts the "all" entry with
        // an empty id at index 0, so choosing position 0 clears the child filter. A failure keeps
        // the previous list.
        ChildInfo.instance($).reqChildList(currentChildId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    infoList = (List<ChildInfo>) result.getResult();
                    ChildInfo childInfo = new ChildInfo($);
                    childInfo.setFirstName(getString(R.string.all));
                    childInfo.setPaChildId("");
                    childInfo.setFilteredId(currentChildId);
                    infoList.add(0, childInfo);
                }
            }
        });
    }

    /**
     * The tagName parameter shadows the field, and every caller passes the field. isRefresh true
     * replaces the data, otherwise the page is appended; isShowLoading opens the spinner here and
     * closes it in the callback.
     */
    void loadMomentsListData(Integer counter, Boolean isRefresh, Date startDate, Date endDate, String tagName, Boolean isShowLoading) {
        if (isShowLoading) {
            $.openLoading();
        }
        String[] paChilds = new String[]
                {
                        currentChildId
                };
        if (mDailyWeb != null) {
            // Pushes the selected child to the page on every load. A blank or whitespace-only id
            // sends ''.
            if (!TextUtils.isEmpty(currentChildId.trim())) {
                String script = "javascript:reloadKid('" + currentChildId + "')";
                mDailyWeb.loadUrl(script);
            } else {
                String script = "javascript:reloadKid('')";
                mDailyWeb.loadUrl(script);
            }
        }
        MomentList.instance($).loadMomentsList(counter, paChilds, startDate, endDate, tagName, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    try {
                        // Replaces momentListModel, so the next load-more uses this page's counter
                        // and hasMore.
                        momentListModel = result.getResult(MomentList.class);
                        JSONArray momentArray = momentListModel.getMomentList();
                        List<Moment> dataList = new ArrayList<Moment>();
                        if (momentArray != null) {
                            for (int i = 0; i < momentArray.length(); i++) {
                                JSONObject dic = (JSONObject) momentArray.get(i);
                                Moment moment = new Moment($);
                                moment.initMomentWithJson(dic);
                                dataList.add(moment);
                            }
                        }
                        Log.i("jsonresult3", new Gson().toJson(dataList));
                        if (isRefresh) {
                            pullRefreshManager.setData(dataList);
                        } else {
                            pullRefreshManager.addData(dataList);
                        }
                        // Shows list_layout only when data is held, after either replacing or
                        // appending.
                        if (pullRefreshManager.getData().size() > 0) {
                            list_layout.visible(View.VISIBLE);
                        } else {
                            list_layout.visible(View.GONE);
                        }
                        pullRefreshManager.success();
                        if (isRefresh) {
                            // After a refresh, scrolls back to the top and hides the time line
                            // label.
                            itemMoment.toView(ListView.class).setSelection(0);
                            timeLine.visible(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any parsing exception is shown as a toast.
                        $.toast(e.getLocalizedMessage(), 3000);
                    }
                } else {
                    // On failure, list visibility follows whatever data is already held.
                    if (pullRefreshManager.getData().size() > 0) {
                        list_layout.visible(View.VISIBLE);
                    } else {
                        list_layout.visible(View.GONE);
                    }
                    String msg = result.getMessage();
                    if (msg.contains("timed out") || msg.contains("ConnectTimeoutException")) {
                        // Retries once on timeout through the AppConfig request counter. At count
                        // 0 it increments and retries, by load-more, by a direct call with
                        // spinner, or by a pull refresh, and shows the timeout toast. At any later
                        // timeout with count above 0 it stops, shows the network error and resets
                        // the count.
                        if (AppConfig.getRequestTimes() > 0) {
                            pullRefreshManager.success();
                            $.toast(getBaseActivity().getString(R.string.msg_error_network), 3000);
                            AppConfig.resetRequestTimes();
                        } else {
                            AppConfig.addRequestTimes();
                            if (!isRefresh) {
                                pullRefreshManager.loadMore();
                            } else {
                                if (isShowLoading) {
                                    loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
                                } else {
                                    pullRefreshManager.refresh();
                                }
                            }
                            $.toast(getBaseActivity().getString(R.string.msg_error_timeout), 3000);
                        }
                    } else if (msg.contains("no host") || $.util.strIsNullOrEmpty(msg) || msg.contains("UnknownHostException")) {
                        // Host errors and empty messages reset the retry count, end the refresh
                        // and show the network error.
                        AppConfig.resetRequestTimes();
                        pullRefreshManager.success();
                        $.toast(getBaseActivity().getString(R.string.msg_error_network), 3000);
                    } else {
                        pullRefreshManager.success();
                        // Other failures end the refresh and show the server message, or the
                        // unconnect string for messages containing "Connection to".
                        if(msg.contains("Connection to")){
                            $.toast(getBaseActivity().getString(R.string.msg_error_unconnect_server), 3000);
                        }else {
                            $.toast(msg, 3000);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base class tears down, matching the register call in
        // onLoadElement.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode makes the reload, which touches views, run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventBusBundle eventBusBundle) {
        switch (eventBusBundle.getCode()) {
            // Only REFRESH_MOMENT_LIST is handled, with a full reload. All other codes are ignored.
            case EventBusCode.REFRESH_MOMENT_LIST:
                loadMomentsListData(0, true, mStartDate, mEndDate, tagName, true);
                break;
        }
    }

    private void filterString() {
        // Builds a label such as "S - E, Tag, " that keeps its trailing comma. A missing end
        // becomes start + 80063000 ms, and a missing start becomes end - 80063000 ms. Both are
        // written back to the fields, so the following reload uses a full range.
        StringBuffer sb = new StringBuffer();
        if (mStartDate != null) {
            sb.append(DateUtils.getMomentFilterDateIsChina(mStartDate, $));
            if (mEndDate != null) {
                sb.append(" - " + DateUtils.getMomentFilterDateIsChina(mEndDate, $) + ", ");
            } else {
                mEndDate = new Date(mStartDate.getTime() + 80063000L);
                sb.append(" - " + DateUtils.getMomentFilterDateIsChina(mEndDate, $) + ", ");
            }
        } else if (mEndDate != null) {
            mStartDate = new Date(mEndDate.getTime() - 80063000L);
            sb.append(" " + DateUtils.getMomentFilterDateIsChina(mStartDate, $));
            sb.append(" - " + DateUtils.getMomentFilterDateIsChina(mEndDate, $) + ", ");
        }

        // The tag follows the dates in the label.
        if (tagName != null) {
            sb.append(tagName).append(", ");
        }
        filterStr.toView(TextView.class).setText(sb.toString());

        // The clear button shows whenever any date or the tag is set.
        if (mStartDate == null && mEndDate == null && tagName == null) {
            clear.visible(View.GONE);
        } else {
            clear.visible(View.VISIBLE);
        }
    }
}
