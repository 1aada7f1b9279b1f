/*
 * Callbacks for a tap and a long press on a list item, given its position.
 */
package com.dorderia.familyapp.views.adapter;

public interface OnItemClickListener {

    void onItemLongClick(int position);

    void onItemClick(int position);



}
