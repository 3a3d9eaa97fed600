// Stand-in for com.google.android.gms.location.places.GeoDataApi of the old Google Places API for
// Android (play-services-places, not served; Google has shut that service down). It answers from
// the stand-in's data file places.tsv (see Place) without a connection, so the client is unused.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    GeoDataApi() {
    }

    /** The place with the given id; a failed status when the data file has none. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        List<Place> found = new ArrayList<>();
        for (Place place : Place.all()) {
            if (place.id.equals(placeId)) {
                found.add(place);
            }
        }
        Status status = found.isEmpty() ? new Status(CommonStatusCodes.ERROR, "No place " + placeId)
                : Status.RESULT_SUCCESS;
        return new ReadyResult<>(new PlaceBuffer(status, found));
    }

    /** Places whose text holds every word of query (ignoring case), in file order. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> found = new ArrayList<>();
        for (Place place : Place.all()) {
            if (place.matches(query)) {
                found.add(new AutocompletePrediction(place));
            }
        }
        return new ReadyResult<>(new AutocompletePredictionBuffer(found));
    }
}
