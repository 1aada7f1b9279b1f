/*
 * SwipeRefreshLayout with a load-more switch that SNRefreshManager reads before it asks for the
 * next page.
 */
package com.sn.controlers.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container around one list; its refresh manager also reads whether paging is
 * allowed here.
 */
public class SNPullRefreshLayout extends SwipeRefreshLayout {
    /**
     * Defaults to true. It blocks only the load-more that a shown last row triggers; a direct
     * SNRefreshManager.loadMore call does not check it.
     */
    private boolean loadMoreEnable = true;

    public SNPullRefreshLayout(Context context) {
        super(context);
    }

    public SNPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the pull-down gesture on or off.
     */
    public void setRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }
}
