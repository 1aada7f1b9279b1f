/*
 * Lists child entries as filter menu rows, showing each child's name and marking the row whose
 * child is the current filter. One row is inflated per getView call from mData, and no item
 * objects are exposed.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import chat.application.JGApplication;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.utils.CommonUtil;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    private List<ChildInfo> mData;
    private Context mContext;

    public FilterAdapter(List<ChildInfo> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildInfo childInfo = mData.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.menu_filter_item, parent, false);
        TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
        String name = childInfo.getFirstName();
        // Without a last name only the first name is shown. With one, Chinese display joins last
        // and first name with no space and other languages give "first last", e.g. "Ann" and "Lee"
        // become "LeeAnn" or "Ann Lee".
        if (JGApplication.$.util.strIsNotNullOrEmpty(childInfo.getLastName())) {
            Cache cache = Cache.instance(JGApplication.$).getCurrentCache();
            if (cache.isChinese()) {
                name = childInfo.getLastName() + childInfo.getFirstName();
            } else {
                name = childInfo.getFirstName() + " " + childInfo.getLastName();
            }
        }
        itemTitle.setText(CommonUtil.unicodeEmojiToString(name));
        // A row counts as the selected filter when its child id equals the filtered id held in the
        // same ChildInfo; it gets the theme colour, and other rows get black text on white.
        if (childInfo.getPaChildId().equals(childInfo.getFilteredId())) {
            itemTitle.setTextColor(JGApplication.$.getContext().getResources().getColor(R.color.theme));
        } else {
            itemTitle.setTextColor(JGApplication.$.getContext().getResources().getColor(R.color.black));
            itemTitle.setBackgroundColor(JGApplication.$.getContext().getResources().getColor(R.color.white));
        }
        return view;
    }
}
