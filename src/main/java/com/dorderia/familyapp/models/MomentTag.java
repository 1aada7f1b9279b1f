/*
 * Plain holder for a moment tag's id, name and description as public fields.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

public class MomentTag extends BaseModel {
	
	public String tagId;
	public String tagName;
	public String tagDescription;
	
	public MomentTag(SNManager $) {
		super($);
	}

}
