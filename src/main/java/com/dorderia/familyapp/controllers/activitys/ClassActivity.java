/*
 * Lists the classes of the child passed in the "child_class" extra. A pull-refresh manager is
 * created on listClass; when it reports that it exists, it is stored, bound to itemClass with the
 * adapter_class row and ClassInject, and the first load runs. loadClassList flattens the JSON
 * class arrays of every returned ChildClassList into one list of ChildClass items. The list
 * reloads on pull-to-refresh, on an "update_class" app event and on error retry, while load-more
 * does nothing. On destroy, the screen fires "update_child" with the child so ChildInfoActivity
 * redraws.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ClassInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildClass;
import com.dorderia.familyapp.models.ChildClassList;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAppEventListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.tendcloud.tenddata.TCAgent;
import com.utils.MyInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassActivity extends BaseActivity {

    @Override
    public int onLayout() {
        return R.layout.activity_class;
    }

    @SNInjectElement(id = R.id.listClass) SNElement listClass;
    @SNInjectElement(id = R.id.itemClass) SNElement itemClass;

    /**
     * Null until the onCreate callback of createRefreshManager assigns it, and loadClassList's
     * result handler dereferences it.
     */
    SNRefreshManager<ChildClass> pullRefreshManager;

    ChildInfo child;
    /**
     * The id sent to reqClassesList; it is taken from the extra once and never changes.
     */
    String childId;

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
        // The extra must be present, because getRequestId is called on it directly.
        child = (ChildInfo) getIntent().getSerializableExtra("child_class");
        childId = child.getRequestId();
        initClassList();

        $.setAppEventListener("update_class", new SNAppEventListener() {
            @Override
            public void onEvent(Intent intent) {
                // Reloads the whole list with the overlay.
                loadClassList(true);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "Child Class Page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "Child Class Page");
    }

    void initClassList()
    {
        $.createRefreshManager(listClass, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadClassList(true);
            }

            // Left empty: the whole list arrives in one request, so there are no further pages to
            // fetch.
            @Override
            public void onLoadMore(SNRefreshManager manager) {
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                // The binding and the first load wait for this callback because the manager only
                // exists from here on.
                pullRefreshManager = manager;
                itemClass.bindListAdapter(pullRefreshManager, R.layout.adapter_class, ClassInject.class);
                loadClassList(true);
            }
        });
    }

    /**
     * Every caller in this class passes true. The Boolean is unboxed, so a null would throw.
     */
    void loadClassList(final Boolean isShowLoading) {

        if (isShowLoading) {
            $.openLoading();
        }
        UserModel.instance($).reqClassesList(childId, new AsyncManagerListener() {
            @Override
            public void onResult(final AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    List<ChildClassList> childClassdata = (List<ChildClassList>) result.getResult();
                    List<ChildClass> classList = new ArrayList<ChildClass>();
                    // Example: two ChildClassList entries holding 2 and 3 JSON objects yield one
                    // list of 5 ChildClass items in server order. Entries whose array is null are
                    // skipped, and an element that fails the cast or fromJson is dropped without
                    // notice.
                    for(int i=0;i<childClassdata.size();i++){
                        ChildClassList _c = childClassdata.get(i);
                        if(_c.getClassLists() != null){
                            JSONArray classListArray = _c.getClassLists();
                            for(int j=0;j<classListArray.length();j++){
                                try {
                                    JSONObject dic = (JSONObject)classListArray.get(j);
                                    ChildClass _childClass = new ChildClass($);
                                    _childClass.fromJson(dic);
                                    classList .add(_childClass);
                                } catch (Exception ex) {}
                            }
                        }
                    }
                    // Replaces the whole list instead of appending, then ends the refresh state.
                    pullRefreshManager.setData(classList);
                    pullRefreshManager.success();

                } else {
                        // success() is still called so the pull-refresh indicator stops. The error
                        // callback retries the load with the overlay.
                        pullRefreshManager.success();
                        showErrorMsg(result.getMessage(), new MyInterface() {
                            @Override
                            public void doTimeOutLogic() {
                                loadClassList(true);
                            }
                        });
                    }
            }
        });
    }

    /**
     * Sends back the same ChildInfo object it received, unmodified here, so ChildInfoActivity
     * takes its non-null branch and reloadUI fetches the counts again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("changed_child", child);
        intent.putExtras(mBundle);

        // 发布Event事件
        $.fireAppEventListener("update_child", intent);
    }
}
