/*
 * Subclasses name a layout for each position and bind it. The base class turns the layout id into
 * the view type, inflates it, wires the click and long-click listeners, and then calls onBindView.
 */
package com.dorderia.familyapp.views.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter whose rows inflate getLayoutID(position) and are bound by onBindView.
 * Taps reach onItemClick when clickable() is true, long presses reach onItemLongClick when
 * longClickable() is true.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public abstract void onBindView(BaseViewHolder holder, int position);

    public abstract int getLayoutID(int position);

    public abstract boolean clickable();

    public abstract boolean longClickable();

    public void onItemClick(View v, int position) {
    }

    public boolean onItemLongClick(View v, int position) {
        // Returning false leaves the long press unconsumed, so a plain click can still follow it.
        return false;
    }

    /**
     * The layout id is the view type, so rows of different layouts are not mixed up.
     */
    @Override
    public int getItemViewType(int position) {
        return getLayoutID(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly. attachToRoot is false so that RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Listeners are set on every bind. The position is read with getAdapterPosition at tap
        // time rather than captured here, so it stays correct after inserts or moves. It is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        if (clickable()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        if (longClickable()) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(v, holder.getAdapterPosition());
                }
            });
        }
        // Runs after the listeners are set, so onBindView can replace them on holder.itemView.
        onBindView(holder, position);
    }
}
