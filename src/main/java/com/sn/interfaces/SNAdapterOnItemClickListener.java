/*
 * Single-method callback for row clicks, given the clicked row's SNAdapterViewInject.
 */
package com.sn.interfaces;

import com.sn.models.SNAdapterViewInject;

/**
 * Row click callback; receives the row binder of the clicked row.
 */
public interface SNAdapterOnItemClickListener {
    void onItemClick(SNAdapterViewInject inject);
}
