package com.dorderia.familyapp.controllers.injects;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.ChildInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;

public class ChildInject extends BaseInject {
    @SNInjectElement(id = R.id.childName) SNElement childName;

    public ChildInject(SNElement _v) {
        super(_v);
    }

    /**
     * Binds only the first name; row data must be a ChildInfo, as getData's result is cast to one.
     */
    public void onInjectUI(){
        super.onInjectUI();
        ChildInfo childInfo = getData(ChildInfo.class);
        childName.text(childInfo.getFirstName());
    }
}
