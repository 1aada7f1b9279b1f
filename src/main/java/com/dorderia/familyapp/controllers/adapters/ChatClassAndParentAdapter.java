/*
 * Feeds a two-level expandable list from a list of ChatClassFragment.UIData. Each item is one
 * group whose title is its class name, and whose children are that item's parent list, each shown
 * by name. Every lookup goes through parentsOf, so a group with a null parent list counts as
 * having no children. Ids are plain positions and are declared unstable, so the list is shared by
 * reference with the caller and read at each call.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import chat.model.ChatParentResponse;

import com.dorderia.familyapp.controllers.fragments.ChatClassFragment;

import java.util.List;

/**
 * The classes of a school as groups and each class's parents as children.
 */
public class ChatClassAndParentAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ChatClassFragment.UIData> mData;

    public ChatClassAndParentAdapter(Context context, List<ChatClassFragment.UIData> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * The single place where a group's children are read; getChildrenCount, getChild and
     * getChildView all go through it.
     */
    private List<ChatParentResponse.DataBean.Result2Bean> parentsOf(int groupPosition) {
        return mData.get(groupPosition).getParentListData();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ChatParentResponse.DataBean.Result2Bean> parents = parentsOf(groupPosition);
        // A null parent list counts as zero children, so the group can still be shown and
        // expanded. getChild and getChildView are only asked for positions below this count.
        return parents == null ? 0 : parents.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check is needed here because the list only asks for children below
        // getChildrenCount, which is 0 for a null list.
        return parentsOf(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first child of every group is 0); this is allowed
        // because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they change whenever the list changes; returning false tells the
        // list not to match rows across a data change by id.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, since both row kinds only set text1 of a stock
        // Android layout.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(mData.get(groupPosition).getClassData().getClassName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(parentsOf(groupPosition).get(childPosition).getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
