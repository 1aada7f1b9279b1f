/*
 * Single-method click callback, used for tab items among other elements.
 */
package com.sn.interfaces;

import com.sn.main.SNElement;

/**
 * Click callback; receives the element that was clicked (or the dialog button).
 */
public interface SNOnClickListener {
    void onClick(SNElement element);
}
