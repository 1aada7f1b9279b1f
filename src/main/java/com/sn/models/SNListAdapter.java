/*
 * Adapts the list held by an SNRefreshManager to a ListView. getView inflates a row once per
 * recycled view, builds the inject class through its SNElement constructor and fills its fields.
 * On every bind it then hands the inject the current item, position and this adapter before
 * calling onInjectUI. Reaching the last row calls the manager's onLastRowShown after the current
 * pass.
 */
package com.sn.models;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sn.core.managers.SNRefreshManager;
import com.sn.main.SNElement;

import java.util.List;

/**
 * List adapter over a refresh manager's data: each row view keeps its own SNAdapterViewInject as
 * its tag.
 */
public class SNListAdapter extends BaseAdapter {
    private SNRefreshManager<?> manager;
    private int itemLayoutResId;
    private Class<? extends SNAdapterViewInject> injectCls;

    public SNListAdapter(SNRefreshManager<?> manager, int itemLayoutResId, Class<? extends SNAdapterViewInject> injectCls) {
        this.manager = manager;
        this.itemLayoutResId = itemLayoutResId;
        this.injectCls = injectCls;
    }

    @Override
    public int getCount() {
        return manager.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return manager.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SNAdapterViewInject inject;
        // A recycled view is reused only when its tag is an instance of this adapter's inject
        // class; anything else gets a freshly inflated row.
        if (row != null && injectCls.isInstance(row.getTag())) {
            inject = (SNAdapterViewInject) row.getTag();
        } else {
            row = LayoutInflater.from(parent.getContext()).inflate(itemLayoutResId, parent, false);
            try {
                inject = injectCls.getConstructor(SNElement.class).newInstance(new SNElement(row));
            } catch (Exception e) {
                // Reflection failures, such as a missing public (SNElement) constructor, surface
                // as an unchecked exception during layout.
                throw new RuntimeException("Cannot create " + injectCls.getName(), e);
            }
            inject.$.inject(inject);
            row.setTag(inject);
        }
        List<?> data = manager.getData();
        inject.data = data.get(position);
        inject.pos = position;
        inject.adapter = this;
        inject.onInjectUI();
        if (position == data.size() - 1) {
            // Asked after this layout pass, so a synchronous answer can redraw the list.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    manager.onLastRowShown();
                }
            });
        }
        return row;
    }
}
