/*
 * Callback that setMainElement calls with an SNElement for the inflated view.
 */
package com.sn.interfaces;

import com.sn.main.SNElement;

/**
 * Called once the lazy fragment's main view is in place.
 */
public interface SNLazyFragmentSetElementListener {
    void onFinish(SNElement mainElement);
}
