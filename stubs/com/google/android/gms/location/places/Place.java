// Stand-in for Google Places' Place (not the real Play services interface): one named place of the
// stand-in's own list, with its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();
    CharSequence getName();
    CharSequence getAddress();
    LatLng getLatLng();
}
