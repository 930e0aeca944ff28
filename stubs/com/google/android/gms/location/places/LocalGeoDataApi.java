// Stand-in for Google Places (not the real Play services library), a helper class: the GeoDataApi behind
// Places.GeoDataApi, looking places up in its own short list. Suggestions are the places whose
// name contains the typed text, ignoring case and accents.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class LocalGeoDataApi implements GeoDataApi {

    static final List<Place> PLACES = Collections.unmodifiableList(Arrays.<Place>asList(
            new LocalPlace("place-paris", "Paris", 48.8566, 2.3522),
            new LocalPlace("place-lyon", "Lyon", 45.764, 4.8357),
            new LocalPlace("place-bordeaux", "Bordeaux", 44.8378, -0.5792),
            new LocalPlace("place-marseille", "Marseille", 43.2965, 5.3698),
            new LocalPlace("place-lille", "Lille", 50.6292, 3.0573),
            new LocalPlace("place-toulouse", "Toulouse", 43.6047, 1.4442),
            new LocalPlace("place-nantes", "Nantes", 47.2184, -1.5536),
            new LocalPlace("place-nice", "Nice", 43.7102, 7.262),
            new LocalPlace("place-strasbourg", "Strasbourg", 48.5734, 7.7521),
            new LocalPlace("place-montpellier", "Montpellier", 43.6108, 3.8767),
            new LocalPlace("place-rennes", "Rennes", 48.1173, -1.6778),
            new LocalPlace("place-paris-bastille", "Paris - Bastille", 48.8532, 2.3692),
            new LocalPlace("place-lyon-croix-rousse", "Lyon - Croix-Rousse", 45.7741, 4.8286)));

    /**
     * Looks ids up only in the fixed PLACES list, not on Google's servers, and ignores client;
     * unknown ids are dropped and the status is ERROR only when none matched, so "place-nice" and
     * "x" give one place with SUCCESS.
     */
    @Override
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        if (placeIds != null) {
            for (String id : placeIds) {
                for (Place place : PLACES) {
                    if (place.getId().equals(id)) {
                        found.add(place);
                    }
                }
            }
        }
        Status status = found.isEmpty()
                ? new Status(CommonStatusCodes.ERROR, "unknown place id")
                : new Status(CommonStatusCodes.SUCCESS);
        return new DonePendingResult<>(new PlaceBuffer(status, found));
    }

    /**
     * Suggestions come only from PLACES and client is ignored; status is SUCCESS even with no
     * match, and "lyon" yields Lyon and Lyon - Croix-Rousse, described as "Lyon, France" and so
     * on.
     */
    @Override
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String wanted = fold(query);
        if (!wanted.isEmpty()) {
            for (Place place : PLACES) {
                if (fold(place.getName().toString()).contains(wanted)) {
                    predictions.add(new LocalPrediction(place.getId(), place.getAddress().toString()));
                }
            }
        }
        return new DonePendingResult<>(new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), predictions));
    }

    /** Lower case without accents, trimmed. */
    static String fold(String s) {
        if (s == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT).trim();
    }

    private static final class LocalPlace implements Place {
        private final String id;
        private final String name;
        private final LatLng latLng;

        LocalPlace(String id, String name, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.latLng = new LatLng(latitude, longitude);
        }

        @Override public String getId() { return id; }
        @Override public CharSequence getName() { return name; }
        @Override public CharSequence getAddress() { return name + ", France"; }
        @Override public LatLng getLatLng() { return latLng; }
        @Override public String toString() { return name; }
    }

    private static final class LocalPrediction implements AutocompletePrediction {
        private final String placeId;
        private final String description;

        LocalPrediction(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override public String getPlaceId() { return placeId; }
        @Override public String getDescription() { return description; }
        @Override public String toString() { return description; }
    }
}
