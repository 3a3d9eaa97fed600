/*
 * Feeds an AutoCompleteTextView with place predictions. The view calls getFilter, and the returned
 * Filter's performFiltering runs getAutocomplete off the main thread. getAutocomplete waits on a
 * Places GeoDataApi request for the typed text, using the client, bounds and filter fixed at
 * construction, and copies each prediction into a PlaceAutocomplete. publishResults then empties
 * the adapter and adds the new list, so each pass replaces the previous rows rather than adding to
 * them.
 */
package com.mivetor.appointmentmanager.Common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for the address box: the filter asks the Places API for predictions of the typed
 * text within the given bounds, and each row shows a prediction's description.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete>
        implements Filterable {
    /**
     * Used by every prediction request; nothing in this class connects or disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Passed unchanged with every request as the area for the predictions.
     */
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    /**
     * resource is the row layout ArrayAdapter inflates per suggestion; each row shows
     * PlaceAutocomplete.toString, which is the description.
     */
    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, so callers never share filtering state.
        return new Filter() {
            // Runs on the filter's worker thread, so waiting for the predictions is allowed here.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, such as cleared text, leaves values null and count 0, so
                // publishResults only empties the list.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    results.values = resultList;
                    results.count = resultList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first means an empty or failed lookup leaves no rows from earlier text.
                clear();
                if (results.values != null) {
                    addAll((ArrayList<PlaceAutocomplete>) results.values);
                }
            }
        };
    }

    /**
     * Blocks for up to 60 seconds on the request, so it must not run on the main thread;
     * performFiltering is its only caller here. A status that is not success gives an empty list,
     * not an exception.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> resultList = new ArrayList<PlaceAutocomplete>();
        AutocompletePredictionBuffer autocompletePredictions = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        if (autocompletePredictions.getStatus().isSuccess()) {
            for (AutocompletePrediction prediction : autocompletePredictions) {
                // Passing null as the style gives the full text without highlighting of the
                // matched part; the place id travels with it.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }
        }
        // Released only after the loop, because every prediction is read from the buffer inside
        // the loop; both the success and failure paths reach this line.
        autocompletePredictions.release();
        return resultList;
    }

    /**
     * One suggestion. toString gives the description, which the box shows and copies into itself
     * when the suggestion is picked.
     */
    public static class PlaceAutocomplete {
        /**
         * The place id is kept with each row for use once a suggestion is picked; the description
         * is what the box shows.
         */
        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
