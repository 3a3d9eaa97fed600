// Stand-in for com.google.android.gms.location.places.Place of the old Google Places API for
// Android (play-services-places, not served): one row of the stand-in's data file places.tsv
// (a class-path resource; lines starting with # are comments). Its columns, tab-separated:
// place_id, name, street, city, state, country, country_code, postal_code, latitude, longitude.
// A place is found by its name, street, city, state, country and postal code.
package com.google.android.gms.location.places;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Place {
    private static List<Place> all;

    final String id;
    final String description;
    private final String text;

    private Place(String[] c) {
        id = c[0];
        // name, street, city, state, country
        description = c[1] + ", " + c[2] + ", " + c[3] + ", " + c[4] + ", " + c[5];
        text = (description + ", " + c[7]).toLowerCase(Locale.ROOT);
    }

    /** Every place of places.tsv, in file order. */
    static synchronized List<Place> all() {
        if (all == null) {
            all = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Place.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) {
                        all.add(new Place(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv", e);
            }
        }
        return all;
    }

    /** True when the place's text holds every word of the given text, ignoring case. */
    boolean matches(String text) {
        for (String word : text.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            if (!this.text.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
