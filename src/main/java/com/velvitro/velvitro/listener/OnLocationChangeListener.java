/*
 * A callback that receives each new Location fix.
 */
package com.velvitro.velvitro.listener;

import android.location.Location;

public interface OnLocationChangeListener {
    void onLocationChange(Location location);
}
