package com.dorderia.familyapp.controllers.injects;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.ChildInfo;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;

public class ChildImageInject extends BaseInject {
    @SNInjectElement(id = R.id.img_child) SNElement img_child;

    public ChildImageInject(SNElement _v) {
        super(_v);
    }

    /**
     * Row data must be a ChildInfo, as getData's result is cast to one; only the header image is bound.
     */
    public void onInjectUI(){
        super.onInjectUI();
        ChildInfo child = getData(ChildInfo.class);
        img_child.image(child.getHeaderImage());
    }
}
