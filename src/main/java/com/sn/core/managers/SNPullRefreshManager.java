/*
 * Refresh manager subclass whose static factory builds a manager for a container and passes it to
 * the listener.
 */
package com.sn.core.managers;

import com.sn.interfaces.SNPullRefreshManagerListener;
import com.sn.main.SNElement;

/**
 * Refresh manager for an SNPullRefreshLayout container.
 */
public class SNPullRefreshManager<T> extends SNRefreshManager<T> {

    public SNPullRefreshManager(SNElement container, int pageSize, SNPullRefreshManagerListener<T> listener) {
        super(container, pageSize, listener);
    }

    /**
     * Builds the manager on the container and hands it to listener.onCreate.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void create(SNElement container, SNPullRefreshManagerListener listener) {
        // A page size of 0 turns off load-more from the last row, so onLoadMore runs only through
        // an explicit loadMore call.
        SNPullRefreshManager manager = new SNPullRefreshManager(container, 0, listener);
        listener.onCreate(manager);
    }
}
