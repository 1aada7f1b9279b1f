/*
 * Shows a child read from a scanned code and lets the current parent either add that child or link
 * it to a child they already manage. onCreate reads the "scan_child" and "from_tag" extras, shows
 * the child's name and wires the add button, then initList builds the list of managed children.
 * The list's refresh manager is stored in pullRefreshManager inside its onCreate callback before
 * loadChildListData fills it. Both add paths end in showSuccessDialog, which closes the screen
 * after a two-second success dialog.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import chat.model.BaseResponse;
import chat.service.INotifyParentService;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ScanChildInject;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.dialogs.CustomerLoadingDialog;
import com.dorderia.familyapp.dialogs.SuccessLoadingDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.ParentModel;
import com.dorderia.familyapp.models.ScanChild;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.controlers.pullrefresh.SNPullRefreshLayout;
import com.sn.core.managers.SNPullRefreshManager;
import com.sn.core.managers.SNRefreshManager;
import com.sn.core.utils.SNLoadingBuilder;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.interfaces.SNThreadDelayedListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.tendcloud.tenddata.TCAgent;
import com.utils.MyInterface;

import java.util.HashMap;
import java.util.List;

import net.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmAddChildActivity extends BaseActivity {

    @SNInjectElement(id = R.id.qrResultHead)
    SNElement qrResultHead;
    @SNInjectElement(id = R.id.qrResultDesc)
    SNElement qrResultDesc;

    @SNInjectElement(id = R.id.addNewParent)
    SNElement addNewParent;

    @SNInjectElement(id = R.id.listParent)
    SNElement listParent;
    @SNInjectElement(id = R.id.itemParent)
    SNElement itemParent;

    /**
     * Assigned in initList's onCreate callback; loadChildListData writes to it, so it must not run
     * before that callback.
     */
    SNRefreshManager<ChildInfo> pullRefreshManager;

    /**
     * The scanned child from the "scan_child" extra; its child id is the target of both add paths.
     */
    ScanChild _scanChild;
    /**
     * The "from_tag" extra; showSuccessDialog compares it with "0" to decide whether to fire the
     * "update_child_list" event.
     */
    String fromAc;

    @Override
    public int onLayout() {
        return R.layout.activity_scan_child_result;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _scanChild = (ScanChild) getIntent().getSerializableExtra("scan_child");

        fromAc = getIntent().getStringExtra("from_tag");

        String fName = _scanChild.getFirstName();
        String lName = _scanChild.getLastName();
        // Default order is first name, space, last name, e.g. "Ann" and "Lee" give "Ann Lee".
        String name = fName + " " + lName;
        //中文名

        Cache cache =  Cache.instance($).getCurrentCache();
        if(cache.isChinese())
        {
            // Chinese order puts the family name first with no space, e.g. first "明" and last "王"
            // give "王明".
            name = lName + fName;
        }

        qrResultHead.text(String.format(getString(R.string.me_add_child_head),name));

        addNewParent.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {

                addChildToParent();

                TCAgent.onEvent($.getContext(), "Click Add New Child", "Click Add New Child");

            }
        });

        initList();
    }

    void initList() {
        SNPullRefreshManager.create(listParent, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager refreshManager) {
            }

            @Override
            public void onLoadMore(SNRefreshManager refreshManager) {

            }

            @Override
            public void onCreate(SNRefreshManager refreshManager) {

                // Both pull gestures are off and onRefresh/onLoadMore are empty, so the list is
                // filled only by the single load below.
                listParent.toView(SNPullRefreshLayout.class).setRefreshEnable(false);
                listParent.toView(SNPullRefreshLayout.class).setLoadMoreEnable(false);

                pullRefreshManager = refreshManager;

                // Each row is inflated from adapter_scan_child and filled by ScanChildInject from
                // a ChildInfo.
                itemParent.bindListAdapter(refreshManager, R.layout.adapter_scan_child, ScanChildInject.class);

                // Called here because pullRefreshManager has just been set above.
                loadChildListData();

                itemParent.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {

                        final ChildInfo childInfo = snAdapterViewInject.getData(ChildInfo.class);

                        // Links the tapped managed child, by its request id, with the scanned
                        // child's id.
                        addLindedChildToParent(childInfo.getRequestId());

                        TCAgent.onEvent($.getContext(), "Click Combine Child", "Click Combine Child");

                    }
                });

            }
        });
    }


    void addChildToParent() {
        $.openLoading();
        // The second argument is passed as an empty string.
        ParentModel.instance($).addChildToParent(_scanChild.getChildId(),  "", new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {

                    // On success the dialog starts its delayed finish, and the parent notification
                    // and invitation-code update are sent alongside it; neither result changes the
                    // screen.
                    showSuccessDialog();

                    notifyParent(_scanChild.getChildId());

                    MeInfoModel me = MeInfoModel.instance($).getCurrentMeInfo();
                    UserModel.instance($).updateInvitationCodeState(me.getLogonName(), _scanChild.getChildId(), new AsyncManagerListener() {
                        @Override
                        public void onResult(AsyncManagerResult result) {
                            if (result.isSuccess()) {


                            }
                        }
                    });

                } else {
                    // The callback given to showErrorMsg calls addChildToParent again, so its
                    // timeout logic repeats the whole request with its loading dialog.
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            addChildToParent();
                        }
                    });
                }

            }
        });
    }

    void addLindedChildToParent(String cId){

        $.openLoading();
        ParentModel.instance($).addLinkedChildToParent( cId, _scanChild.getChildId(),new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {

                $.closeLoading();
                if (result.isSuccess()) {

                    showSuccessDialog();

                } else {
                    // Unlike addChildToParent, a failed link only shows a toast and is not
                    // repeated.
                    toast(result.getMessage());
                }
            }
        });
    }

    void showSuccessDialog() {
        SNLoadingBuilder.setCustomerLoadingDialog(SuccessLoadingDialog.class);
        $.openLoading();
        // The success dialog stays up for 2000 ms before the screen closes.
        $.util.threadDelayed(2000L, new SNThreadDelayedListener() {
            @Override
            public void onFinish() {
                $.closeLoading();

                // Only when the screen was opened with from_tag "0" is the "update_child_list" app
                // event fired before finishing.
                if( fromAc.equals("0")) {

                    $.fireAppEventListener("update_child_list");
                }

                finish();
                SNLoadingBuilder.setCustomerLoadingDialog(CustomerLoadingDialog.class);
            }
        });
    }

    void loadChildListData() {
        $.openLoading();
        ChildInfo.instance($).reqManageChildList(new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                $.closeLoading();
                if (result.isSuccess()) {

                    // The result is cast without checks to a list of ChildInfo rows.
                    List<ChildInfo> infoList = (List) result.getResult();

                    pullRefreshManager.setData(infoList);
                    pullRefreshManager.done();
                } else {
                    // On failure the list stays empty and only a toast is shown.
                    toast(result.getMessage());
                }
            }
        });
    }

    /**
     * 发送通知给其他的家长
     */
    private void notifyParent(String childid) {
        // The user's access code is sent as the token and the cached language as the language of
        // the request.
        final UserModel user= UserModel.instance($).getCurrentUser();
        final Cache cache = Cache.instance($).getCurrentCache();
        String token = user.getAccessCode();
        String lang = cache.getlanguage();
        // The body carries two keys: classchildid is the scanned child's id and parentuserid is
        // the current user's id.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("classchildid",childid);
        hashMap.put("parentuserid",user.getUserId());
        // The Retrofit service is built against the host from AppConfig.getCreateMomentHost().
        INotifyParentService notifyService =
                RetrofitUtils.create(INotifyParentService.class, AppConfig.getCreateMomentHost());

        Call<BaseResponse> call = notifyService.notifyParent(token, lang, hashMap);

        // The call runs asynchronously and both callbacks are empty, so neither success nor
        // failure reaches the user.
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {


            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

}
