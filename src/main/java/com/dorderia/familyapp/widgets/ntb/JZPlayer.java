/*
 * A standard video player widget that only replaces the layout resource, through getLayoutId. Both
 * constructors just delegate to the parent.
 */
package com.dorderia.familyapp.widgets.ntb;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

import com.dorderia.familyapp.R;

public class JZPlayer extends JZVideoPlayerStandard {
    public JZPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JZPlayer(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_standard;
    }
}
