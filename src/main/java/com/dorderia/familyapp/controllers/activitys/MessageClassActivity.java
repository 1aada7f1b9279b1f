/*
 * Shows a list of classes handed in through the intent under "classes_data", with no network
 * request. onCreate reads the list and then creates the refresh manager. The manager's onCreate
 * callback seeds it with that list and binds adapter_message_class rows through
 * MessageClassInject.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.MessageClassInject;
import com.dorderia.familyapp.models.ClassesModel;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.interfaces.SNThreadDelayedListener;
import com.sn.main.SNElement;

import java.util.List;

public class MessageClassActivity extends BaseActivity {
    @SNInjectElement(id = R.id.listClasses)
    SNElement listClasses;
    List<ClassesModel> datas;
    @SNInjectElement(id = R.id.itemClasses)
    SNElement itemClasses;
    SNRefreshManager<ClassesModel> pullRefreshManager;

    @Override
    public int onLayout() {
        return R.layout.activity_message_classes;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.me_classes));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast gives null when the extra is absent, and that null is what the list
        // receives.
        datas = (List<ClassesModel>) getIntent().getSerializableExtra("classes_data");
        initClassList();

    }

    void initClassList() {
        $.createRefreshManager(listClasses, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager snRefreshManager) {
                // After a 1000 ms delay the same list is set again and the refresh is ended.
                // Nothing is refetched.
                $.util.threadDelayed(1000, new SNThreadDelayedListener() {
                    @Override
                    public void onFinish() {
                        pullRefreshManager.setData(datas);
                        pullRefreshManager.success();
                    }
                });

            }

            // Left empty, so there is no paging and the list comes only from the intent.
            @Override
            public void onLoadMore(SNRefreshManager snRefreshManager) {

            }

            @Override
            public void onCreate(SNRefreshManager snRefreshManager) {
                pullRefreshManager = snRefreshManager;
                snRefreshManager.setData(datas);
                itemClasses.bindListAdapter(pullRefreshManager, R.layout.adapter_message_class, MessageClassInject.class);

            }
        });
    }

}
