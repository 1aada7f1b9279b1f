/*
 * Shared base that every row injector here extends; it only forwards the element.
 */
package com.dorderia.familyapp.controllers.injects;

import com.sn.main.SNElement;
import com.sn.models.SNAdapterViewInject;

public class BaseInject extends SNAdapterViewInject{
    public BaseInject(SNElement _v) {
        super(_v);
    }
}
