/*
 * Holds the rows of a popup list as a shared List and a Context. It answers BaseAdapter's count,
 * item and id queries from that list, leaving getView to subclasses.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A popup's rows over a plain list: the count, item and id of each row; subclasses draw the row.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    protected List<T> mData;
    protected Context mContext;

    public ListDataAdapter(List<T> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list is reordered.
        return position;
    }
}
