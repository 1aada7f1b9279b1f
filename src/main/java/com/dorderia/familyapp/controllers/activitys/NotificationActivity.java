/*
 * Shows a paged notification list driven by an SNRefreshManager. The manager's onCreate binds the
 * row adapter and loads the first page under the loading overlay. Pull-to-refresh reloads from
 * counter 0, and load-more asks for the page at the counter of the last result. Every load goes
 * through loadNotificationList, which parses the returned JSON rows, replaces or appends them,
 * toggles the empty view and tells the manager whether more pages remain. The read-all button
 * flips the rows' read flags only after the server reports success, then fires the
 * "read_allnotification" app event. pullRefreshManager is assigned only in the manager's onCreate
 * callback, so every load and the read-all handler rely on that callback having run.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.NotificationInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.NotificationList;
import com.dorderia.familyapp.models.NotificationModel;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.utils.MyInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications about the user's moments (likes and comments), newest first, 10 a page. A row
 * opens the moment's detail; "Mark all as read" clears every unread mark and the badge of the
 * moments tab.
 */
public class NotificationActivity extends BaseActivity {

    @SNInjectElement(id = R.id.listNotification)
    SNElement listNotification;
    @SNInjectElement(id = R.id.itemNotification)
    SNElement itemNotification;
    @SNInjectElement(id = R.id.readAllBtn)
    SNElement readAllBtn;
    @SNInjectElement(id = R.id.no_layout)
    SNElement no_layout;

    /**
     * Assigned in the refresh manager's onCreate callback and null until then.
     */
    SNRefreshManager<NotificationModel> pullRefreshManager;
    /**
     * The last page's model: its counter is the offset of the next page.
     */
    NotificationList notificationListModel;

    @Override
    public int onLayout() {
        return R.layout.activity_notification;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.lb_notifications));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        // Starts as an empty model with no more pages, so a load-more before the first load
        // returns just ends with done().
        notificationListModel = new NotificationList($);
        notificationListModel.setCounter(0);
        notificationListModel.setHasMore(false);

        $.createRefreshManager(listNotification, 10, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadNotificationList(0, true, false);
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {
                // The counter of the last successful page is the next offset; e.g. if the first
                // reply carried counter 10, the next request starts at 10.
                if (notificationListModel.getHasMore()) {
                    loadNotificationList(notificationListModel.getCounter(), false, false);
                } else {
                    // done() is used in place of success() when there is nothing more to fetch.
                    manager.done();
                }
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                pullRefreshManager = manager;
                itemNotification.bindListAdapter(pullRefreshManager, R.layout.adapter_notification, NotificationInject.class);
                // Only this first load and the empty-view retry show the overlay; pull-to-refresh
                // and load-more do not.
                loadNotificationList(0, true, true);
            }
        });

        no_layout.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Tapping the empty view retries the first page with the overlay.
                loadNotificationList(0, true, true);
            }
        });

        readAllBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                $.openLoading();
                NotificationList.instance($).reqMarkAllNotificationsRead(new AsyncManagerListener() {
                    @Override
                    public void onResult(AsyncManagerResult result) {
                        $.closeLoading();
                        if (result.isSuccess()) {
                            // Only the rows already held by the manager are flipped; nothing is
                            // reloaded from the server.
                            for (NotificationModel notification : pullRefreshManager.getData()) {
                                notification.setIsRead(true);
                            }
                            // Called after the loop so the list reflects the changed rows.
                            pullRefreshManager.success();
                            // Broadcast to app-wide listeners only after the local rows are
                            // updated.
                            $.fireAppEventListener("read_allnotification");
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * A counter of 0 loads the first page and replaces the list; any other counter appends the
     * next page.
     */
    void loadNotificationList(final Integer counter, final boolean isRefresh, final boolean isShowLoading) {
        if (isShowLoading) {
            $.openLoading();
        }
        NotificationList.instance($).loadMsgList(counter, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    // Replaces the model so that its counter and hasMore describe the page just
                    // received; the next load-more reads them.
                    notificationListModel = (NotificationList) result.getResult();
                    List<NotificationModel> dataList = new ArrayList<NotificationModel>();
                    JSONArray list = notificationListModel.getNotificationList();
                    if (list != null) {
                        // A row that fails to parse is logged and skipped; the rest of the page
                        // still loads.
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                NotificationModel notification = new NotificationModel($);
                                notification.initNotificationWithJson((JSONObject) list.get(i));
                                dataList.add(notification);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A refresh replaces the whole list and load-more appends, so a refresh after
                    // three pages leaves only the first page.
                    if (isRefresh) {
                        pullRefreshManager.setData(dataList);
                    } else {
                        pullRefreshManager.addData(dataList);
                    }
                    // The empty view follows the total list, not this page, so an empty last page
                    // keeps the earlier rows visible.
                    no_layout.visible(pullRefreshManager.getData().size() > 0 ? View.GONE : View.VISIBLE);
                    if (notificationListModel.getHasMore()) {
                        pullRefreshManager.success();
                    } else {
                        pullRefreshManager.done();
                    }
                } else {
                    // On failure the manager still leaves its loading state, and the retry in the
                    // error dialog repeats the same counter and mode with the overlay shown.
                    pullRefreshManager.success();
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            loadNotificationList(counter, isRefresh, true);
                        }
                    });
                }
            }
        });
    }
}
