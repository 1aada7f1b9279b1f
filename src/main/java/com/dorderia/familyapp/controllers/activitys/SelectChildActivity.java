package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.SelectChildInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.utils.MyInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the children a new moment is about. The extra "child_select" holds the children already
 * chosen; Done returns result 1001 with the chosen ones under "child_done".
 */
public class SelectChildActivity extends BaseActivity {

    @SNInjectElement(id = R.id.listChild)
    SNElement listChild;
    @SNInjectElement(id = R.id.itemChild)
    SNElement itemChild;
    @SNInjectElement(id = R.id.doneBtn)
    SNElement doneBtn;
    @SNInjectElement(id = R.id.no_layout)
    SNElement no_layout;

    SNRefreshManager<ChildInfo> pullRefreshManager;
    List<ChildInfo> selectedList;

    @Override
    public int onLayout() {
        return R.layout.activity_select_child;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.lb_choose_children));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        selectedList = (List<ChildInfo>) getIntent().getSerializableExtra("child_select");
        if (selectedList == null) {
            selectedList = new ArrayList<ChildInfo>();
        }
        $.createRefreshManager(listChild, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadChildList(false);
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                pullRefreshManager = manager;
                itemChild.bindListAdapter(pullRefreshManager, R.layout.adapter_select_child, SelectChildInject.class);
                itemChild.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {
                        ChildInfo child = snAdapterViewInject.getData(ChildInfo.class);
                        child.setHasSelected(!child.getHasSelected());
                        snAdapterViewInject.notifyUpdateUI();
                    }
                });
                loadChildList(true);
            }
        });

        doneBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                ArrayList<ChildInfo> chosen = new ArrayList<ChildInfo>();
                for (ChildInfo child : pullRefreshManager.getData()) {
                    if (child.getHasSelected()) {
                        chosen.add(child);
                    }
                }
                Intent data = new Intent();
                data.putExtra("child_done", chosen);
                setResult(1001, data);
                finish();
            }
        });
    }

    /**
     * A child stays chosen when it was among those passed in.
     */
    void loadChildList(final boolean isShowLoading) {
        if (isShowLoading) {
            $.openLoading();
        }
        ChildInfo.instance($).reqChildList("", new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    List<ChildInfo> children = new ArrayList<ChildInfo>((List<ChildInfo>) result.getResult());
                    for (ChildInfo child : children) {
                        boolean chosen = false;
                        for (ChildInfo selected : selectedList) {
                            if (child.getRequestId().equals(selected.getRequestId())) {
                                chosen = true;
                            }
                        }
                        child.setHasSelected(chosen);
                    }
                    pullRefreshManager.setData(children);
                    no_layout.visible(children.size() > 0 ? View.GONE : View.VISIBLE);
                    pullRefreshManager.success();
                } else {
                    pullRefreshManager.success();
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            loadChildList(true);
                        }
                    });
                }
            }
        });
    }
}
