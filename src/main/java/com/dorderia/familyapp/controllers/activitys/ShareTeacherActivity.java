package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.BaseInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildClass;
import com.dorderia.familyapp.models.ChildClassList;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.UserModel;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.utils.CommonUtil;
import com.utils.MyInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the classes (and so the teachers) a new moment is shared with, among the classes of the
 * children in the extra "child_share". The extra "class_share" holds the classes already chosen;
 * Done returns result 1002 with the chosen ones under "class_done".
 */
public class ShareTeacherActivity extends BaseActivity {

    @SNInjectElement(id = R.id.listClass)
    SNElement listClass;
    @SNInjectElement(id = R.id.itemClass)
    SNElement itemClass;
    @SNInjectElement(id = R.id.doneBtn)
    SNElement doneBtn;
    @SNInjectElement(id = R.id.no_layout)
    SNElement no_layout;

    SNRefreshManager<ChildClass> pullRefreshManager;
    List<ChildInfo> childList;
    List<ChildClass> selectedList;

    @Override
    public int onLayout() {
        return R.layout.activity_share_teacher;
    }

    @Override
    public void onInitNavBar() {
        super.onInitNavBar();
        showNavBar();
        navTitleBar.showNavBack();
        navTitleBar.showNavTitle(getString(R.string.lb_share_teachers));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTintManager().setTintColor(getResources().getColor(R.color.theme));
        childList = (List<ChildInfo>) getIntent().getSerializableExtra("child_share");
        selectedList = (List<ChildClass>) getIntent().getSerializableExtra("class_share");
        if (childList == null) {
            childList = new ArrayList<ChildInfo>();
        }
        if (selectedList == null) {
            selectedList = new ArrayList<ChildClass>();
        }
        $.createRefreshManager(listClass, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                loadClassList(false);
            }

            @Override
            public void onLoadMore(SNRefreshManager manager) {
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                pullRefreshManager = manager;
                itemClass.bindListAdapter(pullRefreshManager, R.layout.adapter_share_class, ShareClassInject.class);
                itemClass.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {
                        ChildClass childClass = snAdapterViewInject.getData(ChildClass.class);
                        childClass.setHasSelected(!childClass.getHasSelected());
                        snAdapterViewInject.notifyUpdateUI();
                    }
                });
                loadClassList(true);
            }
        });

        doneBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                ArrayList<ChildClass> chosen = new ArrayList<ChildClass>();
                for (ChildClass childClass : pullRefreshManager.getData()) {
                    if (childClass.getHasSelected()) {
                        chosen.add(childClass);
                    }
                }
                Intent data = new Intent();
                data.putExtra("class_done", chosen);
                setResult(1002, data);
                finish();
            }
        });
    }

    /**
     * Lists the classes of the chosen children, child by child; the first class of each child
     * carries the child's name as a header.
     */
    void loadClassList(final boolean isShowLoading) {
        if (isShowLoading) {
            $.openLoading();
        }
        UserModel.instance($).reqClassesList("", new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    List<ChildClassList> groups = (List<ChildClassList>) result.getResult();
                    List<ChildClass> classList = new ArrayList<ChildClass>();
                    for (ChildInfo child : childList) {
                        for (ChildClassList group : groups) {
                            if (!group.getPaChildId().equals(child.getPaChildId()) || group.getClassLists() == null) {
                                continue;
                            }
                            JSONArray classes = group.getClassLists();
                            for (int i = 0; i < classes.length(); i++) {
                                try {
                                    ChildClass childClass = new ChildClass($);
                                    childClass.fromJson((JSONObject) classes.get(i));
                                    childClass.setPaChildId(group.getPaChildId());
                                    childClass.setFirst(i == 0);
                                    childClass.setHasSelected(isSelected(childClass));
                                    classList.add(childClass);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    pullRefreshManager.setData(classList);
                    no_layout.visible(classList.size() > 0 ? View.GONE : View.VISIBLE);
                    pullRefreshManager.success();
                } else {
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

    boolean isSelected(ChildClass childClass) {
        for (ChildClass selected : selectedList) {
            if (childClass.getClassId().equals(selected.getClassId())
                    && childClass.getPaChildId().equals(selected.getPaChildId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * One class row: the child's name above the first class of each child, the class and its
     * school, and the chosen mark.
     */
    public static class ShareClassInject extends BaseInject {
        @SNInjectElement(id = R.id.classChildName)
        SNElement classChildName;
        @SNInjectElement(id = R.id.className)
        SNElement className;
        @SNInjectElement(id = R.id.providerName)
        SNElement providerName;
        @SNInjectElement(id = R.id.selectImage)
        SNElement selectImage;

        public ShareClassInject(SNElement _v) {
            super(_v);
        }

        @Override
        public void onInjectUI() {
            super.onInjectUI();
            ChildClass childClass = getData(ChildClass.class);
            classChildName.visible(childClass.getFirst() ? View.VISIBLE : View.GONE);
            classChildName.text(childClass.getClassChildName());
            className.text(CommonUtil.unicodeEmojiToString(childClass.getClassName()));
            providerName.text(CommonUtil.unicodeEmojiToString(childClass.getProviderName()));
            selectImage.image(childClass.getHasSelected() ? R.drawable.ico_selected : R.drawable.ico_oval_unselect);
        }
    }
}
