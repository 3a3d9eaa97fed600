// Stand-in for com.google.android.gms.location.places.AutocompletePrediction of the old Google
// Places API for Android (play-services-places, not served): a place suggested for typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.id;
    }

    /** The place's description; the stand-in applies no style to the matched words. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return place.description;
    }
}
