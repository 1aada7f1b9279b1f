/*
 * Owns one data list shared by every bound adapter and notifies the adapters on each change. A
 * refresh comes from the container's pull or from refresh(), a load-more from onLastRowShown or
 * loadMore(). Each stays open until success() or done().
 */
package com.sn.core.managers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.BaseAdapter;

import com.sn.controlers.pullrefresh.SNPullRefreshLayout;
import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list's data and drives its refresh and load-more: a pull on the container (a
 * SwipeRefreshLayout such as SNPullRefreshLayout) calls onRefresh, and with a page size, showing
 * the last row calls onLoadMore. success() ends either and redraws the bound lists.
 */
public class SNRefreshManager<T> {
    private final List<T> data = new ArrayList<T>();
    private final List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();
    private SNElement container;
    private int pageSize;
    private SNPullRefreshManagerListener<T> listener;
    private boolean loadingMore = false;
    /**
     * The data size at which load-more was last asked for, or -1 for none. Example with page size
     * 20: at 20 rows the last row sets it to 20 and asks. An empty page leaves 20 rows, so no new
     * request; 20 more rows make 40 and allow the next request.
     */
    private int loadMoreAtSize = -1;

    public SNRefreshManager(SNElement container, int pageSize, SNPullRefreshManagerListener<T> listener) {
        this.container = container;
        this.pageSize = pageSize;
        this.listener = listener;
        View view = container == null ? null : container.toView();
        if (view instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) view).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull gesture already shows the spinner, so this goes straight to the
                    // listener, unlike refresh().
                    SNRefreshManager.this.listener.onRefresh(SNRefreshManager.this);
                }
            });
        }
    }

    public List<T> getData() {
        // The live list, not a copy; changing it directly skips adapter notification.
        return data;
    }

    public void setData(List<T> items) {
        // Copied first because items may be this very list (from getData), which clear would
        // otherwise empty before addAll.
        List<T> copy = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        data.clear();
        data.addAll(copy);
        loadMoreAtSize = -1;
        notifyAdapters();
    }

    public void addData(T item) {
        data.add(item);
        notifyAdapters();
    }

    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyAdapters();
    }

    public void clearData() {
        data.clear();
        loadMoreAtSize = -1;
        notifyAdapters();
    }

    /**
     * Ends a running refresh or load-more (after success or failure) and redraws.
     */
    public void success() {
        loadingMore = false;
        setRefreshing(false);
        notifyAdapters();
    }

    /**
     * Ends a one-shot load: like success(), and no more pages are asked for.
     */
    public void done() {
        success();
        // Set after success(), so the current size counts as already asked for and the last row
        // asks no more until the data size changes.
        loadMoreAtSize = data.size();
    }

    public void refresh() {
        setRefreshing(true);
        listener.onRefresh(this);
    }

    public void loadMore() {
        loadingMore = true;
        listener.onLoadMore(this);
    }

    /**
     * Called by a bound list adapter when it draws its last row: with a page size, asks for the
     * next page once per data size.
     */
    public void onLastRowShown() {
        // Skipped when there is no page size, while a load-more is open, or when this size has
        // already asked.
        if (pageSize <= 0 || loadingMore || loadMoreAtSize == data.size()) {
            return;
        }
        View view = container == null ? null : container.toView();
        if (view instanceof SNPullRefreshLayout && !((SNPullRefreshLayout) view).isLoadMoreEnable()) {
            return;
        }
        loadMoreAtSize = data.size();
        loadMore();
    }

    public void bindAdapter(BaseAdapter adapter) {
        adapters.add(adapter);
    }

    private void notifyAdapters() {
        for (BaseAdapter adapter : adapters) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setRefreshing(boolean refreshing) {
        View view = container == null ? null : container.toView();
        if (view instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) view).setRefreshing(refreshing);
        }
    }
}
