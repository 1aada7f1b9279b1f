/*
 * SNElement.longClicked returns this result to the platform as its onLongClick value.
 */
package com.sn.interfaces;

import com.sn.main.SNElement;

/**
 * Long-click callback; returns true when the long click is consumed.
 */
public interface SNOnLongClickListener {
    boolean onLonbgClick(SNElement element);
}
