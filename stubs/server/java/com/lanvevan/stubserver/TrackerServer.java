/*
 * Plain stand-in for the tracking platform's server (the real one commands the GPS devices and cannot be had here).
 * It listens on 127.0.0.1 and answers every call of the app (shared notes/endpoints.md) from tracker-data.json and
 * the request, with the envelope {"code":0,"msg":"ok","record":...}; changes stay in memory until it stops.
 * Tests: TrackerServer.start(0) (data from the class-path resource /tracker-data.json), getUrl(), stop().
 * By hand, from the project root: java -cp <gson jar> stubs/server/java/com/lanvevan/stubserver/TrackerServer.java
 * [port, default 8080] (data from the class-path resource, else stubs/server/tracker-data.json)
 */
package com.lanvevan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class TrackerServer {
    /** MD5 of "123456", the password a reset gives. */
    private static final String DEFAULT_PASSWD = "e10adc3949ba59abbe56e057f20f883e";
    private static final List<String> TIME_KEYS = Arrays.asList("onlinetime", "expiretime", "gpstime", "systime",
            "hearttime", "acctime", "airconditiontime", "engineidlestarttime", "fueltime", "temperaturetime", "receivetime");
    private static final List<String> SERVER_ONLY = Arrays.asList("passwd", "track", "history", "settings", "settingslocked", "fences");
    private static final String[] CARDS = {"importpoint", "zsimportpoint", "yearrechargepoint", "zsrechargepoint"};
    private static final String[] MOVES = {"importnumber", "lifelongimportnumber", "yearchargenumber", "lifelongchargenumber"};
    private static final String[] UNITS = {"speedunit", "mileageunit", "volumeunit", "temperatureunit"};
    private static final int PAGE = 1000;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<Integer, List<double[]>> histories = new HashMap<>();
    private final Map<Integer, Integer> trackSteps = new HashMap<>();
    private final Map<String, Long> lastMoves = new HashMap<>();

    private interface Handler {
        JsonElement answer(Map<String, String> p) throws Fail;
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static TrackerServer start(int port) throws IOException {
        return start(port, null);
    }

    /** dataFile null = the class-path resource /tracker-data.json. */
    public static TrackerServer start(int port, String dataFile) throws IOException {
        String json;
        if (dataFile != null) {
            json = new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8);
        } else {
            try (InputStream in = TrackerServer.class.getResourceAsStream("/tracker-data.json")) {
                if (in == null) throw new FileNotFoundException("/tracker-data.json is not on the class path");
                json = new String(in.readAllBytes(), UTF_8);
            }
        }
        TrackerServer server = new TrackerServer(port, JsonParser.parseString(json).getAsJsonObject());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String file = TrackerServer.class.getResource("/tracker-data.json") == null ? "stubs/server/tracker-data.json" : null;
        TrackerServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, file);
        System.out.println("Tracker server stand-in at " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private TrackerServer(int port, JsonObject data) throws IOException {
        this.data = data;
        long now = System.currentTimeMillis();
        for (String list : new String[]{"devices", "alarms"}) {
            for (JsonElement e : list(list)) {
                JsonObject o = e.getAsJsonObject();
                for (String k : TIME_KEYS) {
                    if (num(o, k) != 0) o.addProperty(k, now + num(o, k));
                }
            }
        }
        for (JsonElement e : list("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("history")) histories.put(d.get("deviceid").getAsInt(), history(d.getAsJsonObject("history"), now));
        }
        routes();
        // no executor: the calls are answered one after the other on the server's own thread
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    private void routes() {
        routes.put("user/login", p -> login(str(p, "username"), str(p, "passwd")));
        routes.put("app/version", p -> data.get("app"));
        routes.put("app/configuration", p -> data.get("configuration"));
        routes.put("alarm/detail", p -> {
            JsonObject alarm = find("alarms", "alarmid", num(p, "alarmid"));
            JsonObject d = find("devices", "deviceid", num(alarm, "deviceid"));
            long customerId = opt(p, "customerid");
            if (customerId > 0 && !isUnder(num(d, "customerid"), customerId)) {
                throw new Fail(20002, "no such alarm for customer " + customerId);
            }
            JsonObject r = alarm.deepCopy();
            r.add("devicename", d.get("devicename"));
            return r;
        });
        routes.put("geo/address", p -> new JsonPrimitive(address(str(p, "latlng"))));
        routes.put("customer/summary", p -> summary(customer(p)));
        routes.put("customer/profile", p -> {
            JsonObject r = new JsonObject();
            r.add("customertype", customer(p).get("customertype"));
            return r;
        });
        routes.put("customer/subcustomers", p -> {
            long parent = num(customer(p), "customerid");
            JsonArray r = new JsonArray();
            for (JsonElement e : list("customers")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                if (num(c, "parentid") != parent) continue;
                for (String k : new String[]{"customerid", "name", "account", "customertype"}) o.add(k, c.get(k));
                r.add(o);
            }
            return r;
        });
        routes.put("customer/delete", p -> {
            list("customers").remove(customer(p));
            return null;
        });
        routes.put("customer/resetpassword", p -> {
            customer(p).addProperty("passwd", DEFAULT_PASSWD);
            return null;
        });
        routes.put("card/balance", p -> balances(customer(p)));
        routes.put("card/move", p -> {
            moveCards(p);
            return null;
        });
        routes.put("device/detail", p -> {
            JsonObject d = device(p), r = new JsonObject();
            r.add("optimistic", d.get("optimistic"));
            r.add("name", d.get("devicename"));
            r.add("carnum", d.get("carnumber"));
            r.add("icontype", d.get("icontype"));
            return r;
        });
        routes.put("device/edit", p -> {
            JsonObject d = device(p);
            long optimistic = num(p, "optimistic");
            if (optimistic != num(d, "optimistic")) throw new Fail(10000, "the device was changed meanwhile, reload it");
            d.addProperty("devicename", str(p, "devicename"));
            d.addProperty("carnumber", p.get("carnumber").trim());
            d.addProperty("simcard", p.get("simcard").trim());
            if (p.containsKey("icontype")) d.addProperty("icontype", num(p, "icontype"));
            d.addProperty("optimistic", optimistic + 1);
            return null;
        });
        routes.put("device/alertsettings", p -> device(p).get("settings"));
        routes.put("alert/overspeedswitch", p -> alert(p, "speeding", flag(p, "alarmswitch"), null, null));
        routes.put("alert/overspeedvalue", p -> {
            // the speed limit (km/h text) is both the alert threshold and the device's limit
            JsonObject d = device(p);
            String kmh = str(p, "overspeed");
            long limit = Math.round(Double.parseDouble(kmh));
            settings(d).addProperty("speedingvalue", kmh);
            d.addProperty("overspeed", limit);
            return null;
        });
        routes.put("alert/overspeed", p -> { // both at once; the app's sender of this call is never run
            settings(device(p)).addProperty("speedingvalue", str(p, "overspeed"));
            return alert(p, "speeding", flag(p, "overspeedswitch"), null, null);
        });
        routes.put("alert/restricteddriving", p -> {
            settings(device(p)).addProperty("restricteddrivingtime", p.getOrDefault("restricteddrivingtime", "").trim());
            return alert(p, "restricteddriving", flag(p, "alarmswitch"), null, null);
        });
        routes.put("alert/acc", p -> alert(p, flag(p, "acctype") == 1 ? "accon" : "accoff", flag(p, "accswitch"), null, null));
        routes.put("alert/door", p -> alert(p, flag(p, "doortype") == 1 ? "dooropen" : "doorclose", flag(p, "doorswitch"), null, null));
        routes.put("alert/fuel", p -> {
            boolean refuel = flag(p, "fueltype") == 1;
            return alert(p, refuel ? "refuel" : "oilsteal", flag(p, "fuelswitch"), refuel ? "refuelvalue" : "oilstealvalue",
                    decimal(p, "thresholdvalue"));
        });
        routes.put("alert/lowoil", p -> alert(p, "lowoil", flag(p, "alarmswitch"), "lowoilvalue", decimal(p, "lowoilvalue")));
        routes.put("alert/offline", p -> alert(p, "offline", flag(p, "alarmswitch"), null, null));
        routes.put("alert/accidle", p -> alert(p, "accidle", flag(p, "alarmswitch"), "accidlevalue", minutes(p, "accidlethreshold")));
        routes.put("alert/parking", p -> alert(p, "parking", flag(p, "alarmswitch"), "parkingvalue", minutes(p, "parkingthreshold")));
        routes.put("device/gpsone", p -> view(device(p)));
        routes.put("device/track", p -> {
            JsonObject d = device(p);
            advance(d);
            return view(d);
        });
        routes.put("geofence/quick", p -> {
            JsonObject d = device(p), f = new JsonObject();
            f.add("lat", d.get("lat"));
            f.add("lng", d.get("lng"));
            f.addProperty("radius", num(p, "radius"));
            if (!d.has("fences")) d.add("fences", new JsonArray());
            d.getAsJsonArray("fences").add(f);
            return null;
        });
        routes.put("customer/provider", p -> {
            // the supplier of the nearest dealer above the customer that has one, else the platform's
            JsonObject c = customer(p);
            for (JsonObject o = byId(num(c, "parentid")); o != null; o = byId(num(o, "parentid"))) {
                if (o.has("supplier")) return o.get("supplier");
            }
            return data.get("supplier");
        });
        routes.put("poi/list", p -> {
            long customerId = opt(p, "customerid");
            JsonArray r = new JsonArray();
            for (JsonElement e : list("pois")) {
                if (customerId == 0 || num(e.getAsJsonObject(), "customerid") == customerId) r.add(e);
            }
            return r;
        });
        routes.put("device/playback", p -> {
            JsonObject d = device(p);
            long begin = num(p, "begintime"), end = num(p, "endtime");
            StringBuilder sb = new StringBuilder();
            int n = 0;
            for (double[] pt : histories.getOrDefault(d.get("deviceid").getAsInt(), Collections.emptyList())) {
                if (pt[2] < begin || pt[2] > end) continue;
                if (n++ == PAGE) break;
                if (sb.length() > 0) sb.append(';');
                sb.append(String.format(Locale.US, "%.6f,%.6f,%d,%d,%d", pt[0], pt[1], (long) pt[2], Math.round(pt[3]), Math.round(pt[4])));
            }
            return new JsonPrimitive(sb.toString());
        });
        routes.put("customer/devices", p -> devices(customer(p), false));
        routes.put("customer/monitor", p -> devices(customer(p), true));
        routes.put("device/list", p -> {
            JsonArray r = new JsonArray();
            for (JsonObject d : devicesOf(customer(p))) {
                JsonObject o = new JsonObject();
                o.add("deviceid", d.get("deviceid"));
                o.add("devicename", d.get("devicename"));
                r.add(o);
            }
            return r;
        });
        routes.put("report/create", p -> {
            JsonObject task = task(p);
            long id = 0;
            for (JsonElement e : list("reporttasks")) id = Math.max(id, num(e.getAsJsonObject(), "id"));
            task.addProperty("id", id + 1);
            task.addProperty("customerid", num(customer(p), "customerid"));
            list("reporttasks").add(task);
            return null;
        });
        routes.put("report/edit", p -> {
            JsonObject task = task(p), old = find("reporttasks", "id", num(task, "id"));
            if (num(old, "customerid") != num(customer(p), "customerid")) {
                throw new Fail(20002, "no such report task " + num(task, "id"));
            }
            task.add("customerid", old.get("customerid"));
            list("reporttasks").remove(old);
            list("reporttasks").add(task);
            return null;
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Handler handler = routes.get(path);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (handler == null && path.matches("photos/[\\w.-]+\\.png")) {
            body = photo(path);
            type = "image/png";
        } else {
            JsonObject envelope = new JsonObject();
            try {
                if (handler == null) {
                    status = 404;
                    throw new Fail(10001, "unknown call " + path);
                }
                JsonElement record = handler.answer(params(ex));
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "ok");
                if (record != null) envelope.add("record", record);
            } catch (Fail f) {
                envelope.addProperty("code", f.code);
                envelope.addProperty("msg", f.getMessage());
            } catch (NumberFormatException e) {
                envelope.addProperty("code", 10001);
                envelope.addProperty("msg", "invalid parameter: " + e.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("code", 10000);
                envelope.addProperty("msg", "data error: " + e);
            }
            body = envelope.toString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- requests (form-encoded POST bodies; a number that does not parse answers 10001)

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String form;
        try (InputStream in = ex.getRequestBody()) {
            form = new String(in.readAllBytes(), UTF_8);
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    private static String str(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(10001, "missing parameter " + key);
        return v.trim();
    }

    private static long num(Map<String, String> p, String key) throws Fail {
        return Long.parseLong(str(p, key));
    }

    /** An optional whole number: absent or blank = 0. */
    private static long opt(Map<String, String> p, String key) throws Fail {
        return p.getOrDefault(key, "").trim().isEmpty() ? 0 : num(p, key);
    }

    /** An optional decimal: absent or blank = null (the stored value is kept). */
    private static Double decimal(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "").trim();
        return v.isEmpty() ? null : Double.valueOf(v);
    }

    /** An optional number of minutes: absent or blank = null. */
    private static Long minutes(Map<String, String> p, String key) {
        Double v = decimal(p, key);
        return v == null ? null : Math.round(v);
    }

    private static int flag(Map<String, String> p, String key) throws Fail {
        return "1".equals(str(p, key)) ? 1 : 0;
    }

    /** The report task the app sends: its ReportTaskListEntry.RecordBean as JSON. */
    private static JsonObject task(Map<String, String> p) throws Fail {
        return JsonParser.parseString(str(p, "task")).getAsJsonObject();
    }

    // ---- data

    private JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static double decimal(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The record of the list whose key is id, or null. */
    private JsonObject lookup(String list, String key, long id) {
        for (JsonElement e : list(list)) {
            if (num(e.getAsJsonObject(), key) == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject find(String list, String key, long id) throws Fail {
        JsonObject o = lookup(list, key, id);
        if (o == null) throw new Fail(20002, "no record with " + key + " " + id);
        return o;
    }

    private JsonObject customer(Map<String, String> p) throws Fail {
        return find("customers", "customerid", num(p, "customerid"));
    }

    private JsonObject device(Map<String, String> p) throws Fail {
        return find("devices", "deviceid", num(p, "deviceid"));
    }

    private JsonObject byId(long customerId) {
        return lookup("customers", "customerid", customerId);
    }

    /** Whether the customer customerId is ancestor itself or one of its (sub-)sub-customers. */
    private boolean isUnder(long customerId, long ancestor) {
        for (JsonObject c = byId(customerId); c != null; c = byId(num(c, "parentid"))) {
            if (num(c, "customerid") == ancestor) return true;
        }
        return false;
    }

    private List<JsonObject> devicesOf(JsonObject c) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : list("devices")) {
            if (num(e.getAsJsonObject(), "customerid") == num(c, "customerid")) r.add(e.getAsJsonObject());
        }
        return r;
    }

    private int childCount(JsonObject c) {
        int n = 0;
        for (JsonElement e : list("customers")) {
            if (num(e.getAsJsonObject(), "parentid") == num(c, "customerid")) n++;
        }
        return n;
    }

    /** A card balance; -1 = the customer has no cards of this kind. */
    private static long balance(JsonObject c, String kind) {
        return c.has(kind) ? num(c, kind) : -1;
    }

    private static JsonObject balances(JsonObject c) {
        JsonObject r = new JsonObject();
        for (String k : CARDS) r.addProperty(k, balance(c, k));
        return r;
    }

    // ---- answers

    private JsonObject login(String user, String passwd) throws Fail {
        for (JsonElement e : list("customers")) {
            JsonObject c = e.getAsJsonObject();
            if (user.equalsIgnoreCase(text(c, "account")) && passwd.equalsIgnoreCase(text(c, "passwd"))) {
                JsonObject r = c.deepCopy();
                r.remove("passwd");
                r.addProperty("type", num(c, "customertype"));
                r.addProperty("haschild", childCount(c) > 0);
                return r;
            }
        }
        for (JsonElement e : list("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (user.equals(text(d, "imei")) && passwd.equalsIgnoreCase(text(d, "passwd"))) {
                JsonObject r = new JsonObject();
                r.addProperty("customertype", 9);
                for (String k : new String[]{"deviceid", "devicename", "imei", "customerid"}) r.add(k, d.get(k));
                r.add("name", d.get("devicename"));
                r.add("account", d.get("imei"));
                JsonObject owner = byId(num(d, "customerid"));
                for (String k : UNITS) r.add(k, owner.get(k));
                return r;
            }
        }
        throw new Fail(20001, "wrong account or password");
    }

    /** The nearest place of the data, its distance and the position. */
    private String address(String latlng) {
        String[] ll = latlng.split(",");
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : list("places")) {
            JsonObject place = e.getAsJsonObject();
            double m = distance(lat, lng, decimal(place, "lat"), decimal(place, "lng"));
            if (m < best) {
                best = m;
                nearest = place;
            }
        }
        return String.format(Locale.US, "Near %s (%.1f km), %.5f, %.5f", text(nearest, "name"), best / 1000, lat, lng);
    }

    private JsonObject summary(JsonObject c) {
        long now = System.currentTimeMillis();
        int total = 0, stock = 0, expired = 0;
        for (JsonObject d : devicesOf(c)) {
            total++;
            if (num(d, "onlinetime") == 0) stock++;
            else if (num(d, "expiretime") != 0 && num(d, "expiretime") < now) expired++;
        }
        JsonObject r = balances(c);
        r.addProperty("totaldevicecount", total);
        r.addProperty("stockcount", stock);
        r.addProperty("expiredcount", expired);
        r.addProperty("customercount", childCount(c));
        return r;
    }

    /** Moves cards from the target's parent (the dealer who sells them) to the target. */
    private void moveCards(Map<String, String> p) throws Fail {
        JsonObject target = customer(p);
        if (num(target, "customertype") != 1) throw new Fail(20044, "cards can only be moved to a customer of type 1");
        JsonObject dealer = find("customers", "customerid", num(target, "parentid"));
        long[] counts = new long[MOVES.length];
        for (int i = 0; i < MOVES.length; i++) counts[i] = opt(p, MOVES[i]);
        long now = System.currentTimeMillis();
        String key = num(target, "customerid") + ":" + Arrays.toString(counts);
        Long last = lastMoves.get(key);
        if (last != null && now - last < 60_000 && !"1".equals(p.get("doduplicatedmove"))) {
            throw new Fail(20116, "the same cards were moved to this customer less than a minute ago");
        }
        for (int i = 0; i < CARDS.length; i++) {
            if (counts[i] > Math.max(0, balance(dealer, CARDS[i]))) throw new Fail(20010, "not enough " + CARDS[i]);
        }
        for (int i = 0; i < CARDS.length; i++) {
            if (counts[i] == 0) continue;
            dealer.addProperty(CARDS[i], balance(dealer, CARDS[i]) - counts[i]);
            target.addProperty(CARDS[i], Math.max(0, balance(target, CARDS[i])) + counts[i]);
        }
        lastMoves.put(key, now);
    }

    /** The device's alert settings, to be changed: code 10007 when they are locked. */
    private static JsonObject settings(JsonObject d) throws Fail {
        if (d.has("settingslocked") && d.get("settingslocked").getAsBoolean()) {
            throw new Fail(10007, "the alert settings of this device are locked");
        }
        return d.getAsJsonObject("settings");
    }

    /** Sets an alert switch and, when value is not null, its threshold. */
    private JsonElement alert(Map<String, String> p, String switchKey, int on, String valueKey, Number value) throws Fail {
        JsonObject s = settings(device(p));
        s.addProperty(switchKey, on);
        if (value != null) s.addProperty(valueKey, value);
        return null;
    }

    /** The device as the app reads it: without the server's own keys, with servertime and validate (not expired). */
    private JsonObject view(JsonObject d) {
        JsonObject v = d.deepCopy();
        SERVER_ONLY.forEach(v::remove);
        long now = System.currentTimeMillis(), expire = num(d, "expiretime");
        v.addProperty("servertime", now);
        v.addProperty("validate", expire == 0 || expire > now);
        String picture = text(d, "vehiclepicture");
        if (!picture.isEmpty() && !picture.startsWith("http")) v.addProperty("vehiclepicture", getUrl() + picture);
        return v;
    }

    private JsonObject devices(JsonObject c, boolean move) {
        JsonArray list = new JsonArray();
        for (JsonObject d : devicesOf(c)) {
            if (move) advance(d);
            list.add(view(d));
        }
        JsonObject r = new JsonObject();
        r.addProperty("servertime", System.currentTimeMillis());
        r.add("data", list);
        return r;
    }

    /** Moves a device that has a track one row on: new position, speed, course, times and mileage. */
    private void advance(JsonObject d) {
        JsonArray track = d.getAsJsonArray("track");
        if (track == null) return;
        int id = d.get("deviceid").getAsInt(), step = (trackSteps.getOrDefault(id, -1) + 1) % track.size();
        trackSteps.put(id, step);
        JsonArray row = track.get(step).getAsJsonArray();
        double lat0 = decimal(d, "lat"), lng0 = decimal(d, "lng"), lat = row.get(0).getAsDouble(), lng = row.get(1).getAsDouble();
        double metres = distance(lat0, lng0, lat, lng);
        long now = System.currentTimeMillis();
        d.addProperty("lat", lat);
        d.addProperty("lng", lng);
        d.addProperty("speed", row.get(2).getAsInt());
        if (metres > 0) d.addProperty("course", Math.round(bearing(lat0, lng0, lat, lng)));
        for (String k : new String[]{"gpstime", "systime", "hearttime"}) d.addProperty(k, now);
        d.addProperty("odometer", Math.round(decimal(d, "odometer") + metres));
        d.addProperty("todaymileage", Math.round(Math.max(0, decimal(d, "todaymileage")) + metres));
    }

    /** Points {lng, lat, time, km/h, course} every interval seconds along the route, from now + begin. */
    private static List<double[]> history(JsonObject h, long now) {
        List<double[]> points = new ArrayList<>();
        long t = now + h.get("begin").getAsLong(), step = h.get("interval").getAsLong() * 1000;
        JsonArray route = h.getAsJsonArray("route");
        double course = 0;
        for (int i = 0; i + 1 < route.size(); i++) {
            JsonArray a = route.get(i).getAsJsonArray(), b = route.get(i + 1).getAsJsonArray();
            double lat0 = a.get(0).getAsDouble(), lng0 = a.get(1).getAsDouble(), kmh = a.get(2).getAsDouble();
            double lat1 = b.get(0).getAsDouble(), lng1 = b.get(1).getAsDouble();
            long stay = a.get(3).getAsLong() * 1000;
            if (stay > 0) {
                points.add(new double[]{lng0, lat0, t, 0, course});
                t += stay;
            }
            if (kmh <= 0) continue;
            course = bearing(lat0, lng0, lat1, lng1);
            long legMs = Math.round(distance(lat0, lng0, lat1, lng1) / (kmh / 3.6) * 1000);
            for (long dt = 0; dt < legMs; dt += step) {
                double f = (double) dt / legMs;
                points.add(new double[]{lng0 + (lng1 - lng0) * f, lat0 + (lat1 - lat0) * f, t + dt, kmh, course});
            }
            t += legMs;
        }
        JsonArray end = route.get(route.size() - 1).getAsJsonArray();
        points.add(new double[]{end.get(1).getAsDouble(), end.get(0).getAsDouble(), t, 0, course});
        return points;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** A vehicle photo: a plain rectangle in a colour of its own. */
    private static byte[] photo(String path) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
