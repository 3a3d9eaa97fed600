/*
 * Stand-in for Google's geocoding web service as the client screen's address tab calls it, which cannot be had here:
 * https://maps.google.com/maps/api/geocode/json?address=... (search, save) and
 * https://maps.googleapis.com/maps/api/geocode/json?latlng=lat,lng (map tap, current location). It answers from the
 * stand-ins' data file of places, /places.tsv: for an address, the first place whose text (name, street, city, state,
 * country, postal code) holds every word asked for; for a latitude/longitude, the nearest place. A found place comes
 * back as one result with geometry.location, formatted_address and address_components with their types; nothing
 * found gives "ZERO_RESULTS" and no result. It listens over HTTPS on port 443 where the name maps.google.com points
 * (stubs/hosts names both hosts), with the certificate in target/geocoder.p12 that the build makes (pom.xml).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Geocoder {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static List<String[]> places;
    private static HttpsServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/geocoder.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("maps.google.com"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException("geocoder stand-in", e);
        }
        server.createContext("/maps/api/geocode/json", Geocoder::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String address = null, latlng = null;
        for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length < 2) continue;
            String value = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            if (kv[0].equals("address")) address = value;
            if (kv[0].equals("latlng")) latlng = value;
        }
        String[] place = address != null ? search(address) : latlng != null ? nearest(latlng.split(",")) : null;
        JsonObject r = new JsonObject();
        JsonArray results = new JsonArray();
        if (place != null) results.add(result(place));
        r.add("results", results);
        r.addProperty("status", place != null ? "OK" : "ZERO_RESULTS");
        byte[] body = r.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The first place whose text holds every word of the address, ignoring case; null when none does. */
    private static String[] search(String address) {
        List<String> words = new ArrayList<>();
        for (String w : address.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        for (String[] p : places()) {
            String text = String.join(", ", p[1], p[2], p[3], p[4], p[5], p[7]).toLowerCase(Locale.ROOT);
            boolean all = !words.isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) return p;
        }
        return null;
    }

    /** The place nearest to lat,lng (equirectangular distance). */
    private static String[] nearest(String[] latlng) {
        double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]), best = Double.MAX_VALUE;
        String[] found = null;
        for (String[] p : places()) {
            double dLat = Double.parseDouble(p[8]) - lat;
            double dLng = (Double.parseDouble(p[9]) - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                found = p;
            }
        }
        return found;
    }

    private static JsonObject result(String[] p) {
        JsonArray parts = new JsonArray();
        String[] street = p[2].split(" ", 2);
        if (street.length == 2 && Character.isDigit(street[0].charAt(0))) {
            parts.add(component(street[0], "street_number"));
            parts.add(component(street[1], "route"));
        } else {
            parts.add(component(p[2], "route"));
        }
        parts.add(component(p[3], "locality"));
        parts.add(component(p[4], "administrative_area_level_1"));
        parts.add(component(p[5], "country"));
        JsonObject location = new JsonObject();
        location.addProperty("lat", Double.parseDouble(p[8]));
        location.addProperty("lng", Double.parseDouble(p[9]));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject r = new JsonObject();
        r.add("address_components", parts);
        r.addProperty("formatted_address", p[2] + ", " + p[3] + " " + p[4] + " " + p[7] + ", " + p[5]);
        r.add("geometry", geometry);
        return r;
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        c.add("types", types);
        return c;
    }

    /** The rows of /places.tsv (comments skipped): place_id, name, street, city, state, country, code, postal, lat, lng. */
    private static synchronized List<String[]> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Geocoder.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) places.add(line.split("\t"));
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv", e);
            }
        }
        return places;
    }
}
