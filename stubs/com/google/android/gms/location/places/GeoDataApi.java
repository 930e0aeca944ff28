// Stand-in for Google Places' GeoDataApi (not the real Play services interface): place lookup by
// id and suggestions for typed text, answered from the stand-in's own list of places. The real
// API's LatLngBounds and AutocompleteFilter parameters are left out.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface GeoDataApi {

    PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds);

    PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query);
}
