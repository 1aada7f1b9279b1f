/*
 * Lists the parents linked to a scanned child code and lets the user pick one to finish
 * registration or add a new parent. The "scanCode" extra is the child id: onCreate stores it in
 * scanId and hands it to initList, whose manager callback binds the adapter and makes the first
 * load. loadParentListData writes into pullRefreshManager, so it depends on that callback having
 * run; its error path retries with scanId. onResume and onPause bracket the page for TCAgent
 * analytics.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ParentInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ParentModel;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.pullrefresh.SNPullRefreshLayout;
import com.sn.core.managers.SNPullRefreshManager;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.tendcloud.tenddata.TCAgent;
import com.utils.MyInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScanResultActivity extends BaseActivity {

    @SNInjectElement(id = R.id.itemParent) SNElement itemParent;
    @SNInjectElement(id = R.id.backButton) SNElement backButton;
    @SNInjectElement(id = R.id.listParent) SNElement listParent;
    @SNInjectElement(id = R.id.qrResultDesc) SNElement qrResultDesc;
    @SNInjectElement(id = R.id.qrResultHead) SNElement qrResultHead;
    @SNInjectElement(id = R.id.addNewParent) SNElement addNewParent;
    /**
     * Set in the manager's onCreate callback and null before it; loadParentListData fills it.
     */
    SNRefreshManager<ParentModel> pullRefreshManager;

    /**
     * Kept so the retry callback can reload with the same code.
     */
    String scanId;

    @Override
    public int onLayout() {
        return R.layout.activity_scanresult;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNewParent.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement self) {
                Intent i = new Intent(ScanResultActivity.this, NewAccountActivity.class);
                String childId = getIntent().getStringExtra("scanCode");
                // The scanned code is passed on as "childId".
                i.putExtra("childId", childId);
                startActivityAnimate(i);

                TCAgent.onEvent(ScanResultActivity.this.$.getContext(), "Click Add New Parent", "Click Add New Parent");
            }
        });
        backButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                finish();
            }
        });
        String childId = getIntent().getStringExtra("scanCode");
        this.scanId = childId;
        initList(childId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Add Parent Page after Scan");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Add Parent Page after Scan");
    }

    void initList(final String childId) {

        // The manager's onCreate callback turns pull-to-refresh and load-more off, so the first
        // load comes from that callback rather than from a pull gesture.
        SNPullRefreshManager.create(listParent, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadParentListData(childId);
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                listParent.toView(SNPullRefreshLayout.class).setRefreshEnable(false);
                listParent.toView(SNPullRefreshLayout.class).setLoadMoreEnable(false);
                pullRefreshManager = manager;

                // The adapter is bound before the first load so the data set through the manager
                // has a list to fill.
                itemParent.bindListAdapter(manager, R.layout.adapter_parent, ParentInject.class);
                loadParentListData(childId);

                itemParent.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject inject) {
                        ParentModel model = inject.getData(ParentModel.class);
                        gotoItemDetail(model);
                    }
                });
            }
        });
    }

    void gotoItemDetail(ParentModel parent) {

        Intent i = new Intent(this, CompleteRegistrationActivity.class);
        Bundle mBundle = new Bundle();
        // CompleteRegistrationActivity gets the chosen parent as a serializable extra along with
        // the child id.
        mBundle.putSerializable("parent", parent);
        String childId = getIntent().getStringExtra("scanCode");
        i.putExtra("childId", childId);

        i.putExtras(mBundle);
        ScanResultActivity.this.startActivityAnimate(i);
    }

    void loadParentListData(String childId) {
        $.openLoading();
        ParentModel.instance($).loadParent(childId, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {

                    try {
                        JSONObject json = result.getResult(JSONObject.class);

                        // getString throws if a key is missing; the catch below turns that into a
                        // toast.
                        String childFirstName = json.getString("childFirstName");
                        String childLastName = json.getString("childLastName");
                        String childName = childFirstName + " " + childLastName;

                        Cache cache = Cache.instance($).getCurrentCache();
                        // For "zh-Hans" the name is family name first with no space: first "Ming",
                        // last "Li" gives "LiMing" instead of "Ming Li".
                        if (cache.getlanguage().equals("zh-Hans")) {
                            childName = childLastName + childFirstName;
                        }
                        qrResultHead.text(String.format(getString(R.string.qrResultHead), childName));
                        List<ParentModel> items = ParentModel.instance($).fromJsonList(json.getJSONArray("list").toString());
                        List<ParentModel> item = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            // Entries whose userId is "-1" are left out of the list.
                            if (!items.get(i).getUserId().equals("-1")) {
                                item.add(items.get(i));
                            }
                        }
                        pullRefreshManager.setData(item);
                        // done() follows setData so the manager ends its loading state with the
                        // new data in place.
                        pullRefreshManager.done();
                    } catch (Exception error) {
                        toast(error.getLocalizedMessage());
                    }
                } else {
                    // The listener passed with the message reloads the list with scanId when its
                    // doTimeOutLogic runs.
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            loadParentListData(scanId);
                        }
                    });
                }
            }
        });
    }
}
