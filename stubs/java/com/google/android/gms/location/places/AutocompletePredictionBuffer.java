// Stand-in for com.google.android.gms.location.places.AutocompletePredictionBuffer of the old
// Google Places API for Android (play-services-places, not served).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    @Override
    public Status getStatus() {
        // Always success in this stub, whereas the real buffer carries the query's actual status.
        return Status.RESULT_SUCCESS;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return predictions.iterator();
    }

    /**
     * Does nothing here; the real buffer's release frees its data.
     */
    public void release() {
    }
}
