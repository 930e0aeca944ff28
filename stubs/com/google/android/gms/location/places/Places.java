// Stand-in for Google Places' entry point (not the real Play services class): GeoDataApi answers
// from a short built-in list of French places with coordinates, instead of Google's servers.
package com.google.android.gms.location.places;

public final class Places {

    public static final GeoDataApi GeoDataApi = new LocalGeoDataApi();

    private Places() {
    }
}
