/*
 * Builds the class rows for SelectListActivity from the user's class groups. request fetches every
 * group. toRows keeps only the groups of the children passed in, in the order of those children,
 * and expands each group's JSON class array into ChildClass rows. Each row records its child id,
 * whether it heads its child's block, and whether it matches a class passed in by both class id
 * and child id. The tick lives on the rows' hasSelected flags, and Done returns the ticked
 * ChildClass objects.
 */
package com.dorderia.familyapp.controllers.activitys;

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
import com.sn.main.SNElement;
import com.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the classes (and so the teachers) a new moment is shared with, among the classes of the
 * children in the extra "child_share". The extra "class_share" holds the classes already chosen;
 * Done returns result 1002 with the chosen ones under "class_done".
 */
public class ShareTeacherActivity extends SelectListActivity<ChildClass> {

    @SNInjectElement(id = R.id.listClass)
    SNElement listClass;
    @SNInjectElement(id = R.id.itemClass)
    SNElement itemClass;

    /**
     * The children whose classes are offered; their order sets the order of the blocks.
     */
    List<ChildInfo> childList;
    /**
     * Classes chosen earlier, matched by class id and child id.
     */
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
        // With no children, toRows returns no rows and the empty view is shown.
        if (childList == null) {
            childList = new ArrayList<ChildInfo>();
        }
        if (selectedList == null) {
            selectedList = new ArrayList<ChildClass>();
        }
        initSelectList(listClass, itemClass, R.layout.adapter_share_class, ShareClassInject.class,
                1002, "class_done");
    }

    /**
     * Lists the classes of the chosen children, child by child; the first class of each child
     * carries the child's name as a header.
     */
    @Override
    void request(AsyncManagerListener listener) {
        UserModel.instance($).reqClassesList("", listener);
    }

    @Override
    List<ChildClass> toRows(AsyncManagerResult result) {
        List<ChildClassList> groups = (List<ChildClassList>) result.getResult();
        List<ChildClass> classList = new ArrayList<ChildClass>();
        // Children form the outer loop and groups the inner one: e.g. children B then A give B's
        // classes before A's, whatever order the groups arrive in. A child with two matching
        // groups gets the rows of both.
        for (ChildInfo child : childList) {
            for (ChildClassList group : groups) {
                // Groups of other children, and groups with no class array, are skipped.
                if (!group.getPaChildId().equals(child.getPaChildId()) || group.getClassLists() == null) {
                    continue;
                }
                JSONArray classes = group.getClassLists();
                for (int i = 0; i < classes.length(); i++) {
                    // A class that fails to parse is dropped silently, and the rest of the group
                    // still loads.
                    try {
                        ChildClass childClass = new ChildClass($);
                        childClass.fromJson((JSONObject) classes.get(i));
                        // The child id is copied from the group so that isSelected and the result
                        // can tell apart the same class reached through two children.
                        childClass.setPaChildId(group.getPaChildId());
                        // Only index 0 is marked first, so the header shows once per group.
                        childClass.setFirst(i == 0);
                        childClass.setHasSelected(isSelected(childClass));
                        classList.add(childClass);
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return classList;
    }

    @Override
    boolean isTicked(ChildClass row) {
        return row.getHasSelected();
    }

    @Override
    void setTicked(ChildClass row, boolean ticked) {
        row.setHasSelected(ticked);
    }

    /**
     * Both ids must match, so a class chosen for child A stays unticked when it appears under
     * child B.
     */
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
            // The header shows only on a block's first class; its text is set on every row but
            // stays hidden on the rest.
            classChildName.visible(childClass.getFirst() ? View.VISIBLE : View.GONE);
            classChildName.text(childClass.getClassChildName());
            // Class and school names go through CommonUtil.unicodeEmojiToString before display;
            // the child name does not.
            className.text(CommonUtil.unicodeEmojiToString(childClass.getClassName()));
            providerName.text(CommonUtil.unicodeEmojiToString(childClass.getProviderName()));
            // The icon follows hasSelected, so notifyUpdateUI after a tap swaps it.
            selectImage.image(childClass.getHasSelected() ? R.drawable.ico_selected : R.drawable.ico_oval_unselect);
        }
    }
}
