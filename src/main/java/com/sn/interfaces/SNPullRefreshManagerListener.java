/*
 * Callbacks for the create, refresh and load-more events, each of which receives an
 * SNRefreshManager of the same item type T.
 */
package com.sn.interfaces;

import com.sn.core.managers.SNRefreshManager;

public interface SNPullRefreshManagerListener<T> {
    void onCreate(SNRefreshManager<T> pullRefreshManager);

    void onRefresh(SNRefreshManager<T> pullRefreshManager);

    void onLoadMore(SNRefreshManager<T> pullRefreshManager);

}
