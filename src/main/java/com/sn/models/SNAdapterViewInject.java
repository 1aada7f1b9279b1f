/*
 * Holds the row state that SNListAdapter sets before each onInjectUI call: the row's data item,
 * its position and the adapter. Subclasses read these through the getters and use notifyUpdateUI
 * to ask for a redraw.
 */
package com.sn.models;

import android.widget.BaseAdapter;

import com.sn.main.SNElement;
import com.sn.main.SNManager;

/**
 * Binds one list row. Subclasses need a public (SNElement) constructor; their @SNInjectElement
 * fields are filled from the row before the first onInjectUI, which runs on every bind.
 */
public class SNAdapterViewInject {
    public SNManager $;

    /**
     * Set by SNListAdapter.getView on every bind, so they describe the row's current item; null
     * and 0 before the first bind.
     */
    Object data;
    int pos;
    BaseAdapter adapter;

    public SNAdapterViewInject(SNElement rowView) {
        $ = new SNManager(rowView);
    }

    /**
     * Draws the row for the current data and position.
     */
    public void onInjectUI() {
    }

    /**
     * The cast is unchecked: cls only fixes T, so a wrong class fails where the result is used,
     * not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(Class<T> cls) {
        return (T) data;
    }

    public int getPos() {
        return pos;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Redraws the list, so onInjectUI runs again for the shown rows.
     */
    public void notifyUpdateUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
