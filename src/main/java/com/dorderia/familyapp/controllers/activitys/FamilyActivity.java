/*
 * Shows everyone who follows the child passed as "child_family", in a pull-to-refresh list. The
 * refresh manager's creation callback binds the list adapter and starts the first load. Each load
 * flattens the follow arrays of every returned family group into one list of FamilyInfo rows. When
 * the screen is destroyed, it fires "update_child" with the same child so listeners can refresh.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.FamilyInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.FamilyInfo;
import com.dorderia.familyapp.models.FamilyList;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.utils.MyInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyActivity extends BaseActivity {
    @SNInjectElement(id = R.id.navBack)
    SNElement navBack;
    @SNInjectElement(id = R.id.itemFamily)
    SNElement itemFamily;
    @SNInjectElement(id = R.id.listFamily)
    SNElement listFamily;
    /**
     * Assigned in the refresh manager's onCreate before the first load, which is what lets
     * loadFamilyList call it from its callback.
     */
    SNRefreshManager<FamilyInfo> pullRefreshManager;
    ChildInfo _childInfo;

    @Override
    public int onLayout() {
        return R.layout.activity_family;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        _childInfo = (ChildInfo) getIntent().getSerializableExtra("child_family");
        navBack.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        initFamilyList();
    }

    /**
     * The first load shows the loading overlay; a pull-to-refresh reloads without it. Load-more is
     * left empty, so the whole list comes from one request.
     */
    void initFamilyList() {
        $.createRefreshManager(listFamily, new SNPullRefreshManagerListener() {
            @Override
            public void onCreate(SNRefreshManager refreshManager) {
                pullRefreshManager = refreshManager;
                itemFamily.bindListAdapter(pullRefreshManager, R.layout.adapter_family, FamilyInject.class);
                loadFamilyList(true);
            }

            @Override
            public void onRefresh(SNRefreshManager refreshManager) {
                loadFamilyList(false);
            }

            @Override
            public void onLoadMore(SNRefreshManager refreshManager) {

            }
        });
    }

    void loadFamilyList(final Boolean isShowLoading) {
        // Boxed Boolean: passing null here would throw when it is unboxed.
        if (isShowLoading) {
            $.openLoading();
        }
        ChildInfo.instance($).reqChildFamiliesList(_childInfo.getRequestId(), new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    List<FamilyList> familyList = (List<FamilyList>) result.getResult();
                    List<FamilyInfo> followList = new ArrayList<>();
                    // Two groups with 2 and 3 follow entries give 5 rows, in group order. Groups
                    // with a null follow list add nothing.
                    for (int i = 0; i < familyList.size(); i++) {
                        FamilyList _f = familyList.get(i);
                        if (_f.getFollowList() != null) {
                            JSONArray followArray = _f.getFollowList();
                            for (int j = 0; j < followArray.length(); j++) {
                                // An entry that is not a JSONObject, or lacks "isParent" or
                                // "disable", throws and is skipped, so one bad entry does not drop
                                // the rest.
                                try {
                                    JSONObject dic = (JSONObject) followArray.get(j);
                                    FamilyInfo familyInfo = new FamilyInfo($);
                                    familyInfo.fromJson(dic);
                                    familyInfo.setIsParent(dic.getBoolean("isParent"));
                                    familyInfo.setDisable(dic.getBoolean("disable"));
                                    followList.add(familyInfo);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    pullRefreshManager.setData(followList);
                    pullRefreshManager.success();
                } else {
                    // success() is called on failure too, which ends the refresh state before the
                    // error is shown; the retry reloads with the overlay.
                    pullRefreshManager.success();
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            loadFamilyList(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        // The child is sent back unchanged, since nothing in this class modifies it.
        mBundle.putSerializable("changed_child", _childInfo);
        intent.putExtras(mBundle);
        $.fireAppEventListener("update_child", intent);
    }
}
