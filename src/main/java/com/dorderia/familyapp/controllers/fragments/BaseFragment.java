/*
 * Base for fragments whose subclasses supply a layout resource and an animation flag through
 * overridable hooks. Once setMainElement reports that the main element is ready, the fragment is
 * passed to $.inject and then to onLoadElement, so subclasses do their view setup in
 * onLoadElement.
 */
package com.dorderia.familyapp.controllers.fragments;

import android.app.Activity;

import com.dorderia.familyapp.controllers.activitys.BaseActivity;
import com.sn.fragment.SNLazyFragment;
import com.sn.interfaces.SNLazyFragmentSetElementListener;
import com.sn.main.SNElement;

public class BaseFragment extends SNLazyFragment {

    // * 是否带有动画
    protected boolean onAnimated() {
        return false;
    }

    // * 获取当前fragment的主视图layout
    protected int onLayout() {
    	// The default of 0 is not a valid layout resource, so every subclass that shows a view
    	// overrides this.
    	return 0;
    }

    // * 加载完主视图后的处理
    protected void onLoadElement(SNElement mainElement) {
	}

	@Override
	public void onCreateElement() {
		super.onCreateElement();
		setMainElement(this.onLayout(),this.onAnimated(), new SNLazyFragmentSetElementListener() {
            @Override
            public void onFinish(SNElement mainElement) {
                // This runs before onLoadElement, where subclasses read their @SNInjectElement
                // fields.
                $.inject(BaseFragment.this);
                onLoadElement(mainElement);
            }
        });
	}

	/**
	 * Returns null when the fragment is detached or its host is not a BaseActivity.
	 */
	public BaseActivity getBaseActivity(){
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			activity = (BaseActivity) activity;
		}else {
			activity = null;
		}
        return (BaseActivity)activity;
    }

}
