/*
 * Fills the hooks of SelectListActivity for children: request fetches the child list, and toRows
 * ticks a child when its request id matches one passed in. The tick state lives on each
 * ChildInfo's hasSelected flag, which both the tap handler and Done read.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.os.Bundle;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.SelectChildInject;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ChildInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the children a new moment is about. The extra "child_select" holds the children already
 * chosen; Done returns result 1001 with the chosen ones under "child_done".
 */
public class SelectChildActivity extends SelectListActivity<ChildInfo> {

    @SNInjectElement(id = R.id.listChild)
    SNElement listChild;
    @SNInjectElement(id = R.id.itemChild)
    SNElement itemChild;

    /**
     * The children from the intent; they are only compared by request id and never shown or
     * changed.
     */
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
        // With no extra, nothing starts ticked.
        if (selectedList == null) {
            selectedList = new ArrayList<ChildInfo>();
        }
        // selectedList is filled first because toRows reads it once the first load returns.
        initSelectList(listChild, itemChild, R.layout.adapter_select_child, SelectChildInject.class,
                1001, "child_done");
    }

    /**
     * A child stays chosen when it was among those passed in.
     */
    @Override
    void request(AsyncManagerListener listener) {
        ChildInfo.instance($).reqChildList("", listener);
    }

    @Override
    List<ChildInfo> toRows(AsyncManagerResult result) {
        // Only the list container is copied; the ChildInfo objects are the ones in the result, and
        // their flags are set in place.
        List<ChildInfo> children = new ArrayList<ChildInfo>((List<ChildInfo>) result.getResult());
        for (ChildInfo child : children) {
            boolean chosen = false;
            for (ChildInfo selected : selectedList) {
                // Matching is by request id, so a child passed in as a different object still
                // counts as chosen.
                if (child.getRequestId().equals(selected.getRequestId())) {
                    chosen = true;
                }
            }
            // Every row's flag is written, which also clears a tick the object carried before.
            child.setHasSelected(chosen);
        }
        return children;
    }

    @Override
    boolean isTicked(ChildInfo row) {
        return row.getHasSelected();
    }

    @Override
    void setTicked(ChildInfo row, boolean ticked) {
        row.setHasSelected(ticked);
    }
}
