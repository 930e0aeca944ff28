// Stand-in for Google Places' PlaceBuffer (not the real Play services class): the places answered
// by GeoDataApi.getPlaceById, with the lookup's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Iterable<Place> {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int position) {
        return places.get(position);
    }

    @Override
    public Iterator<Place> iterator() {
        return Collections.unmodifiableList(places).iterator();
    }

    /** Nothing to free in the stand-in. */
    public void release() {
    }
}
