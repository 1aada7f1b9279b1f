/*
 * A callback with one method that receives an SNInterval.
 */
package com.sn.interfaces;

import com.sn.core.utils.SNInterval;

public interface SNIntervalListener {
    void onInterval(SNInterval interval);
}
