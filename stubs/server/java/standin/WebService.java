/*
 * Stand-in for the app's web service at http://service.example/ (api/ApptManager/*, api/Common/GetServerTime and the
 * client photos under the Host setting), which cannot be had. It is a small replacement written from the app's callers
 * (ServerSide/*, BackgroundService/*, Models/*): it keeps accounts, clients, appointments, addresses, photos, error logs
 * and archive entries in memory, assigns sync ids and answers in the forms those callers parse. Its clock is the real
 * clock. It listens where the name service.example points (127.0.0.1 in stubs/hosts), port from the system property standin.port (default 80).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class WebService {

    /** A synced record type: the field with the device's own id, the field with the sync id, the name in list names. */
    private enum Kind {
        CLIENT("iClientID", "iClientSyncID", "ClientDetails"),
        APPT("iAppointmentID", "iAppointmentSyncID", "ClientAppt"),
        ADDRESS("iAddressID", "iAddressSyncID", "ClientAddress");

        final String id, sync, name;

        Kind(String id, String sync, String name) {
            this.id = id;
            this.sync = sync;
            this.name = name;
        }
    }

    private static final class Account {
        final int id, social;
        final String email, password, editedOn = now();
        /** Per Kind: sync id -> live record as last accepted (appointments and addresses hold the server client id). */
        final List<Map<Integer, JsonObject>> rows = List.of(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
        /** A device's ClientID -> server client id, as last reported by an upload or a sync request. */
        final Map<Integer, Integer> clientOfLocal = new HashMap<>();
        final List<JsonObject> logs = new ArrayList<>();

        Account(int id, String email, String password, int social) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.social = social;
        }
    }

    private static final String API = "/api/ApptManager/";
    private static final Gson GSON = new Gson();
    private static final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, byte[]> photos = new HashMap<>();
    private static int lastAccount, lastSync, lastPhoto, lastLog;
    private static HttpServer server;

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), Integer.getInteger("standin.port", 80)), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", WebService::handle);
        server.start();
    }

    /** Forgets every account, record and photo. */
    public static synchronized void reset() {
        accounts.clear();
        photos.clear();
        lastAccount = lastSync = lastPhoto = lastLog = 0;
    }

    public static void main(String[] args) {
        start();
        System.out.println("standin: web service listening on " + server.getAddress());
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/api/Common/GetServerTime")) {
                text(ex, now());
            } else if (!path.startsWith(API)) {
                byte[] photo = photos.get(path.substring(1));
                send(ex, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
            } else {
                api(ex, path.substring(API.length()), JsonParser.parseString(body));
            }
        } catch (RuntimeException e) {
            // The callers read no status: a JSON string where an object is expected makes them take their error path.
            send(ex, 400, "application/json; charset=utf-8", GSON.toJson(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void api(HttpExchange ex, String method, JsonElement in) throws IOException {
        JsonObject o = in.getAsJsonObject(), r = new JsonObject();
        switch (method) {
            case "LoginUser": {
                Account a = find(str(o, "strEmailAddress"));
                if (a != null && (num(o, "iSocialAccount") == 1 || a.password.equals(str(o, "strPassword")))) {
                    r.addProperty("iAccountID", a.id);
                    r.addProperty("iAccountIDSync", a.id);
                    r.addProperty("strEmailAddress", a.email);
                    r.addProperty("strPassword", "");
                    r.addProperty("iSocialAccount", a.social);
                    r.addProperty("IsPaid", 0);
                    r.addProperty("iSubscriptionTypeID", 0);
                    r.addProperty("dEditedOn", a.editedOn);
                } else {
                    r.addProperty("iAccountIDSync", 0);
                }
                break;
            }
            case "RegisterUser": {
                String email = str(o, "strEmailAddress");
                if (email == null || find(email) != null) {
                    text(ex, "true");
                    return;
                }
                Account a = new Account(++lastAccount, email, String.valueOf(str(o, "strPassword")), num(o, "iSocialAccount"));
                accounts.put(a.id, a);
                text(ex, "false&" + a.id);
                return;
            }
            case "ResetPassword": {
                Account a = find(str(o, "strEmail"));
                if (a != null) {
                    System.out.println("standin: would mail " + a.email + " the reset link http://service.example/ResetPassword?account="
                            + a.id + "&token=" + UUID.randomUUID());
                }
                text(ex, a != null ? "true" : "false");
                return;
            }
            case "SaveDeviceDatatoServerService":
            case "SaveUnSavedDatatoServerService": {
                Account a = account(o);
                for (Kind k : Kind.values()) r.add("lst" + k.name + "Returned", save(a, k, list(o, "lst" + k.name)));
                if (method.startsWith("SaveDevice")) {
                    r.add("lstClientFavouritesReturned", echo(list(o, "lstClientFavourites"), "iClientID"));
                    r.add("lstApptNotifiedReturned", echo(list(o, "lstClientApptListNotified"), "iAppointmentID"));
                } else {
                    r.add("lstAppErrorLogReturned", keepLogs(a, list(o, "lstAppErrorLog"), "iErrorLogID"));
                    r.add("lstArchiveReturned", keepLogs(a, list(o, "lstArchive"), "iArchiveID"));
                }
                r.addProperty("iUserID", a.id);
                break;
            }
            case "SyncServerDatatoDevice": {
                Account a = account(o);
                r.addProperty("iUserID", a.id);
                for (Kind k : Kind.values()) download(a, k, list(o, "lst" + k.name + "Sync"), r);
                break;
            }
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    /** Applies uploaded records (new, changed or deleted) and answers each with the device's id and its sync id. */
    private static JsonArray save(Account a, Kind k, JsonArray items) {
        Map<Integer, JsonObject> rows = a.rows.get(k.ordinal());
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject(), old;
            int local = num(in, k.id), sid = num(in, k.sync);
            old = rows.get(sid);
            if (num(in, "IsDeleted") == 1) {
                rows.remove(sid);
            } else if (old == null || !newer(old, str(in, "dModifiedDate"))) {
                // A new record (sync id 0) or one under a sync id this account doesn't hold is kept as sent. A change
                // older than the one kept is not taken; the next download hands the kept one to the device.
                JsonObject rec = in.deepCopy();
                if (sid == 0) sid = ++lastSync;
                rec.addProperty(k.sync, sid);
                rec.addProperty("iAccountID", a.id);
                rec.addProperty("IsSavedOffline", 0);
                if (date(str(rec, "dModifiedDate")) == null) rec.addProperty("dModifiedDate", now());
                if (k == Kind.CLIENT) {
                    photo(rec, old);
                } else {
                    rec.addProperty("iClientID", old != null ? num(old, "iClientID") : a.clientOfLocal.getOrDefault(num(in, "iClientID"), 0));
                }
                if (k == Kind.APPT) {
                    rec.addProperty("dApptDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(GSON.fromJson(in.get("dApptDate"), Date.class)));
                }
                rows.put(sid, rec);
            }
            if (k == Kind.CLIENT && sid > 0) a.clientOfLocal.put(local, sid);
            JsonObject r = new JsonObject();
            r.add("iClientID", in.get("iClientID"));
            r.addProperty(k.id, local);
            r.addProperty(k.sync, sid);
            out.add(r);
        }
        return out;
    }

    /** Keeps an uploaded photo (Base64 in arrImageData) and points strPhoto at it as "~path" under the Host. */
    private static void photo(JsonObject rec, JsonObject old) {
        String data = str(rec, "arrImageData"), path = str(rec, "strPhoto");
        rec.remove("arrImageData");
        if (data != null) {
            String name = "ClientPhotos/" + ++lastPhoto + ".jpg";
            photos.put(name, Base64.getMimeDecoder().decode(data));
            path = "~" + name;
        } else if (path != null && !path.isEmpty() && old != null) {
            path = str(old, "strPhoto"); // the device still names a photo but sent no file: keep the one we have
        } else {
            path = null;
        }
        rec.remove("strPhoto");
        if (path != null) rec.addProperty("strPhoto", path);
    }

    /**
     * Adds to the reply the records the device lacks or holds in an older state (with the device's own id where it has
     * one), and every live sync id: the device deletes what is missing from that list.
     */
    private static void download(Account a, Kind k, JsonArray known, JsonObject r) {
        Map<Integer, JsonObject> device = new HashMap<>();
        for (JsonElement e : known) {
            JsonObject s = e.getAsJsonObject();
            device.put(num(s, k.sync), s);
            if (k == Kind.CLIENT) a.clientOfLocal.put(num(s, k.id), num(s, k.sync));
        }
        JsonArray items = new JsonArray(), live = new JsonArray();
        for (JsonObject rec : a.rows.get(k.ordinal()).values()) {
            JsonObject s = device.get(num(rec, k.sync)), d = new JsonObject();
            if (s == null || newer(rec, str(s, "dModifiedDate"))) {
                JsonObject c = rec.deepCopy();
                c.addProperty(k.id, s == null ? 0 : num(s, k.id));
                items.add(c);
            }
            d.addProperty(k.id, num(rec, k.sync));
            d.add("dModifiedDate", rec.get("dModifiedDate"));
            live.add(d);
        }
        r.add("lst" + k.name, items);
        r.add("lst" + k.name + "Delete", live);
    }

    private static JsonArray keepLogs(Account a, JsonArray items, String id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            a.logs.add(e.getAsJsonObject());
            JsonObject r = new JsonObject();
            r.addProperty(id, num(e.getAsJsonObject(), id));
            r.addProperty(id + "Sync", ++lastLog);
            out.add(r);
        }
        return out;
    }

    private static JsonArray echo(JsonArray items, String id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject r = new JsonObject();
            r.addProperty(id, num(e.getAsJsonObject(), id));
            out.add(r);
        }
        return out;
    }

    /** True if the record's modification date is after the given one; false when either is missing or unreadable. */
    private static boolean newer(JsonObject rec, String than) {
        Date mine = date(str(rec, "dModifiedDate")), other = date(than);
        return mine != null && other != null && mine.after(other);
    }

    private static Date date(String s) {
        try {
            return s == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.replace("T", " "));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Account find(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    private static Account account(JsonObject o) {
        Account a = accounts.get(num(o, "iUserID"));
        if (a == null) throw new IllegalArgumentException("Unknown account " + num(o, "iUserID"));
        return a;
    }

    private static JsonArray list(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static int num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** A plain-text answer, sent as a JSON string; the callers strip the quotes. Not through Gson, which escapes "&". */
    private static void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", ("\"" + s + "\"").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
