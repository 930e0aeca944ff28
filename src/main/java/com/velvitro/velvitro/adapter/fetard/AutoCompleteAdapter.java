package com.velvitro.velvitro.adapter.fetard;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the location search field, asked from Places for the typed text. Nothing is
 * suggested while the client is unset or not connected.
 */
public class AutoCompleteAdapter extends ArrayAdapter<AutoCompletePlace> implements Filterable {

    private GoogleApiClient mGoogleApiClient;

    private final Filter filter = new Filter() {
        // Runs on the filter's worker thread, so the blocking await() is allowed here.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<AutoCompletePlace> places = new ArrayList<>();
            // A cleared field (null constraint) or a missing connection gives an empty list, which
            // still replaces the old suggestions.
            if (constraint != null && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                AutocompletePredictionBuffer buffer = Places.GeoDataApi
                        .getAutocompletePredictions(mGoogleApiClient, constraint.toString()).await();
                // A failed query also yields nothing; the buffer is released either way.
                if (buffer.getStatus().isSuccess()) {
                    for (AutocompletePrediction prediction : buffer) {
                        // The id and description are copied out because the predictions don't
                        // outlive the buffer.
                        places.add(new AutoCompletePlace(prediction.getPlaceId(), prediction.getDescription()));
                    }
                }
                buffer.release();
            }
            FilterResults results = new FilterResults();
            results.values = places;
            results.count = places.size();
            return results;
        }

        // Back on the main thread: the new suggestions replace the old ones.
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Notifying is off while clearing and adding, so the list is told only once. The
            // notifyDataSetChanged below does that and turns notifying back on.
            setNotifyOnChange(false);
            clear();
            if (results != null && results.values != null) {
                addAll((List<AutoCompletePlace>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    public AutoCompleteAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.mGoogleApiClient = googleApiClient;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
