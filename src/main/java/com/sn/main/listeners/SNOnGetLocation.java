/*
 * A callback that receives an Android Location in its single method.
 */
package com.sn.main.listeners;

import android.location.Location;

public interface SNOnGetLocation {
    void onGetLocation(Location location);
}
