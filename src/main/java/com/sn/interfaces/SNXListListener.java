/*
 * Callbacks for the create, refresh and load-more events, each of which receives an SNXListManager
 * of item type T.
 */
package com.sn.interfaces;

import com.sn.core.managers.SNXListManager;

public interface SNXListListener<T> {
    void onCreate(SNXListManager<T>pullRefreshManager);

    void onRefresh(SNXListManager<T> pullRefreshManager);

    void onLoadMore(SNXListManager<T> pullRefreshManager);

}
