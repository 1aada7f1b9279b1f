/*
 * Shows contacts as adapter_contact rows, each bound by ContactInject through an SNRefreshManager
 * it owns. updateListView swaps in a new list, for example a search result. getPositionForSection
 * maps a side-bar letter to the first row whose sort letters start with it. The rows must already
 * be in letter order for that first match to be the start of the letter's block.
 */
package com.dorderia.familyapp.controllers.adapters;

import android.content.Context;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.controllers.injects.ContactInject;
import com.dorderia.familyapp.models.ContactModel;
import com.sn.core.managers.SNRefreshManager;
import com.sn.models.SNListAdapter;

import java.util.List;

/**
 * The contact list sorted by pinyin letter: adapter_contact rows bound by ContactInject, and the
 * first row of each letter for the side bar.
 */
public class SortAdapter extends SNListAdapter {

	private SNRefreshManager<ContactModel> manager;

	public SortAdapter(Context context, List<ContactModel> list) {
		// The manager is built before super can run, so it is made here and passed to the private
		// constructor. The Context is not used.
		this(new SNRefreshManager<ContactModel>(null, 0, null), list);
	}

	private SortAdapter(SNRefreshManager<ContactModel> manager, List<ContactModel> list) {
		super(manager, R.layout.adapter_contact, ContactInject.class);
		this.manager = manager;
		// The manager is bound to this adapter before the first setData, so the initial list goes
		// through the same path as later updates.
		manager.bindAdapter(this);
		manager.setData(list);
	}

	/**
	 * Shows the given rows instead, for example the ones a search left.
	 */
	public void updateListView(List<ContactModel> list) {
		manager.setData(list);
	}

	/**
	 * The first row whose sort letter is the given one, or -1.
	 */
	public int getPositionForSection(int section) {
		List<ContactModel> data = manager.getData();
		for (int i = 0; i < data.size(); i++) {
			String sortStr = data.get(i).getSortLetters();
			// The first letter is upper-cased before comparison, so section must be an upper-case
			// char code; for example 'B' (66) matches "b..." and "B...". Rows with null or empty
			// sort letters are skipped.
			if (sortStr != null && sortStr.length() > 0 && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
