/*
 * A container for sliding tab pages that adds nothing beyond the base class constructors.
 */
package com.dorderia.familyapp.widgets.tab;

import android.content.Context;
import android.util.AttributeSet;

import com.sn.controlers.slidingtab.SNSlidingTabContainer;

public class XMTabContainer extends SNSlidingTabContainer {
    public XMTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
