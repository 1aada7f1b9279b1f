/*
 * Base for single-page pick lists. A subclass calls initSelectList from onCreate; the refresh
 * manager's onCreate then binds the adapter, installs the tap-to-toggle handler and runs the first
 * load. request and toRows supply the rows, while isTicked and setTicked read and flip a row's
 * tick. Done collects the ticked rows into an ArrayList for the result intent. The tick lives only
 * on the row objects held by the manager, so a refresh rebuilds rows through toRows and taps made
 * since are lost unless toRows restores them.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.view.View;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.sn.annotation.SNInjectElement;
import com.sn.core.managers.SNRefreshManager;
import com.sn.interfaces.SNAdapterOnItemClickListener;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;
import com.utils.MyInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list whose rows are ticked by a tap; Done returns the ticked rows.
 * Subclasses ask for the rows and say how a row is ticked.
 */
public abstract class SelectListActivity<T extends Serializable> extends BaseActivity {

    @SNInjectElement(id = R.id.doneBtn)
    SNElement doneBtn;
    @SNInjectElement(id = R.id.no_layout)
    SNElement no_layout;

    /**
     * Assigned in the manager's onCreate; both Done and loadList use it.
     */
    SNRefreshManager<T> pullRefreshManager;

    /**
     * Starts the fetch; its listener receives the result that loadList hands to toRows.
     */
    abstract void request(AsyncManagerListener listener);

    /**
     * Called only on a successful result; it returns rows whose tick state is already set.
     */
    abstract List<T> toRows(AsyncManagerResult result);

    abstract boolean isTicked(T row);

    abstract void setTicked(T row, boolean ticked);

    /**
     * Binds the list, ticks a row on a tap and, on Done, returns the ticked rows under resultKey.
     */
    void initSelectList(SNElement list, final SNElement item, final int itemLayout, final Class injectClass,
                        final int resultCode, final String resultKey) {
        $.createRefreshManager(list, new SNPullRefreshManagerListener() {
            @Override
            public void onRefresh(SNRefreshManager manager) {
                // Pull-to-refresh reloads without the overlay.
                loadList(false);
            }

            // Empty: the list is a single page.
            @Override
            public void onLoadMore(SNRefreshManager manager) {
            }

            @Override
            public void onCreate(SNRefreshManager manager) {
                pullRefreshManager = manager;
                item.bindListAdapter(pullRefreshManager, itemLayout, injectClass);
                item.itemClick(new SNAdapterOnItemClickListener() {
                    @Override
                    public void onItemClick(SNAdapterViewInject snAdapterViewInject) {
                        // The row is taken from the tapped cell and toggled in place;
                        // notifyUpdateUI redraws that cell with its new tick.
                        T row = (T) snAdapterViewInject.getData(Object.class);
                        setTicked(row, !isTicked(row));
                        snAdapterViewInject.notifyUpdateUI();
                    }
                });
                loadList(true);
            }
        });

        doneBtn.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // An ArrayList is Serializable, so putExtra stores it as a Serializable extra; the
                // order follows the list.
                ArrayList<T> chosen = new ArrayList<T>();
                for (T row : pullRefreshManager.getData()) {
                    if (isTicked(row)) {
                        chosen.add(row);
                    }
                }
                Intent data = new Intent();
                data.putExtra(resultKey, chosen);
                // The subclass's own code, e.g. 1001, is used in place of RESULT_OK.
                setResult(resultCode, data);
                finish();
            }
        });
    }

    void loadList(final boolean isShowLoading) {
        if (isShowLoading) {
            $.openLoading();
        }
        request(new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (isShowLoading) {
                    $.closeLoading();
                }
                if (result.isSuccess()) {
                    List<T> rows = toRows(result);
                    // Always replaces the list, since there is no paging.
                    pullRefreshManager.setData(rows);
                    no_layout.visible(rows.size() > 0 ? View.GONE : View.VISIBLE);
                    pullRefreshManager.success();
                } else {
                    // On failure the list keeps its rows, and the error dialog's retry reloads
                    // with the overlay.
                    pullRefreshManager.success();
                    showErrorMsg(result.getMessage(), new MyInterface() {
                        @Override
                        public void doTimeOutLogic() {
                            loadList(true);
                        }
                    });
                }
            }
        });
    }
}
