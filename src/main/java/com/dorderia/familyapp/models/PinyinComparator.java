/*
 * Orders contacts by their sort letter and puts every "#" entry after all other letters; two "#"
 * entries compare equal, and the rest use String.compareTo.
 */
package com.dorderia.familyapp.models;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactModel> {

	@Override
	public int compare(ContactModel o1, ContactModel o2) {

		if(o2.getSortLetters().equals("#")){
			return o1.getSortLetters().equals("#") ? 0 : -1;
		}else if(o1.getSortLetters().equals("#")){
			return 1;
		}else{
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}

	}

}
