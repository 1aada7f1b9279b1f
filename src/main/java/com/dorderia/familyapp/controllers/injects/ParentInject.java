/*
 * Shows a ParentModel's name in one text view: "first last" normally, or last name then first name
 * with no space when the current Cache reports Chinese.
 */
package com.dorderia.familyapp.controllers.injects;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ParentModel;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;

public class ParentInject extends BaseInject {
  @SNInjectElement(id = R.id.parentName)
  SNElement parentName;

  public ParentInject(SNElement _v) {
    super(_v);
  }

  @Override
  public void onInjectUI() {
    super.onInjectUI();

    ParentModel parent =  getData(ParentModel.class);

    Cache cache = Cache.instance($).getCurrentCache();
    String name = parent.getFirstName() + " " + parent.getLastName();
    // For example, first name A and last name B show as "A B", or as "BA" when the cache is
    // Chinese.
    if(cache.isChinese()){
      name = parent.getLastName() + parent.getFirstName();
    }
    parentName.text(name);
  }
}
