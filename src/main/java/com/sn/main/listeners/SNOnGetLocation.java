package com.sn.main.listeners;

import android.location.Location;

/**
 * Receives a Location result.
 */
public abstract interface SNOnGetLocation {
    public abstract void onGetLocation(Location location);
}
