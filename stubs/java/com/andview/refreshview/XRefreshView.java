// Stand-in for the XRefreshView library, which can't be had: the pull-to-refresh container used
// in layouts around a list. It hands on to the support library's SwipeRefreshLayout (which the
// app's refresh manager drives) and passes a scroll listener on to the list (the AbsListView)
// inside it.
package com.andview.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class XRefreshView extends SwipeRefreshLayout {

    private AbsListView.OnScrollListener mScrollListener;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener goes to the list inside, now or once one is added.
     */
    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
        AbsListView list = findList(this);
        if (list != null) {
            list.setOnScrollListener(listener);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mScrollListener != null) {
            AbsListView list = findList(child);
            if (list != null) {
                list.setOnScrollListener(mScrollListener);
            }
        }
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
