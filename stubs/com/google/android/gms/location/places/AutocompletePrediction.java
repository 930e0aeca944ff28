// Stand-in for Google Places' AutocompletePrediction (not the real Play services interface): one
// suggestion for typed text, naming the place id to look up with GeoDataApi.getPlaceById.
package com.google.android.gms.location.places;

public interface AutocompletePrediction {
    String getPlaceId();
    String getDescription();
}
