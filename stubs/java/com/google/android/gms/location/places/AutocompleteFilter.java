// Stand-in for com.google.android.gms.location.places.AutocompleteFilter of the old Google Places
// API for Android (play-services-places, not served). The callers pass null; the stand-in has no
// filter to apply.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
