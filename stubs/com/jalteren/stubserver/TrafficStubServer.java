// Stand-in for the app's own back ends, which can't be reached here: the SDK's hosts
// (DefaultEndpointProvider: CSL/NA gateways, UAS, trips, UPS, MOSI, parking, dangerous slowdowns,
// tiles, sdkconfig, ingest, userlocation) and the classic app's Connected Services XML API
// (CsRequest) and MOSI JSON API (JSONMOSIOperation). One in-memory JDK HttpServer on 127.0.0.1; its
// answers are computed from the seed file (seed.json next to this class) and what clients send.
package com.jalteren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

import static com.jalteren.stubserver.Json.m;

public final class TrafficStubServer {

    /** Path prefixes under baseUrl(); StubEndPoints maps the SDK's EndPoints getters onto them. */
    public static final String CSL = "/csl/MobileGateway/Mobile.ashx";
    public static final String NA = "/na/MobileGateway/Mobile.ashx";
    public static final String UAS = "/uas/v1";
    public static final String TRIPS = "/trips/v1";
    public static final String UPS = "/ups/v1";
    public static final String MOSI = "/mosi/v2";
    public static final String PARKING = "/parking";
    public static final String DSD = "/dsd/v1/DangerousSlowdowns";
    public static final String TILES = "/tiles/v1/tiles";
    public static final String SDKCONFIG = "/sdkconfig/v1";
    public static final String INGEST = "/ingest/v1";
    public static final String USERLOCATION = "/userlocation/v1";
    public static final String XFCD = "/xfcd/xfcd";
    public static final String BASEURLS = "/region/baseurl";
    public static final String CS = "/cs/Mobile.ashx";
    public static final String CS_TILES = "/cs/Tile.ashx";
    public static final String MOSI_JSON = "/mosi-json";
    /** Google's web APIs (geocode, place text search, Places autocomplete and details) and Nominatim. */
    public static final String MAPS = "/maps/api";
    public static final String NOMINATIM = "/nominatim";
    public static final String AVATARS = "/leaderboardavatar/android";
    public static final String MAP_FEEDBACK = "/tor/MapFeedback"; // the map maker's feedback service

    private static final long TOKEN_LIFE_MS = 24L * 3600 * 1000;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Map<String, Object> seed;
    private final AtomicLong ids = new AtomicLong(9000);

    private final Map<Long, Inc> incidents = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();   // email -> account
    private final Map<String, Object[]> sessions = new HashMap<>();              // access token -> {userId, expiry}
    private final Map<String, String> refreshTokens = new HashMap<>();           // refresh token -> userId
    private final Map<String, String> devices = new HashMap<>();                 // CS device id -> hardware id
    private final Map<String, Object[]> deviceTokens = new HashMap<>();          // CS token -> {deviceId, expiry, SDK user id}
    private final Map<String, Map<String, Map<String, Object>>> locations = new HashMap<>(); // user -> id -> location
    private final Map<String, Map<String, Object>> properties = new HashMap<>(); // user -> {app, shared}
    private final Map<String, List<double[]>> routes = new HashMap<>();          // route id -> waypoints
    private final Map<String, String> displayNames = new HashMap<>();            // device/user -> community name
    private final Map<String, String> avatars = new HashMap<>();                 // device/user -> avatar id
    private final List<Object> received = new ArrayList<>();                    // uploads (datastream, PHS, park events...)
    private final Map<String, Composite> composites = new HashMap<>();          // composite image key -> what it shows
    private final Map<String, Map<String, Map<String, Object>>> alerts = new HashMap<>();       // device -> alert id -> pre-trip alert
    private final Map<String, Map<String, Map<String, Object>>> customRoutes = new HashMap<>(); // device -> route id -> custom route

    private TrafficStubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
        this.seed = Json.obj(Json.parse(readSeed()));
        for (Object o : Json.list(seed.get("incidents"))) {
            Map<String, Object> s = Json.obj(o);
            Inc inc = new Inc((long) Json.num(s.get("id"), 0), (int) Json.num(s.get("type"), 4),
                    (int) Json.num(s.get("eventCode"), 0), Json.num(s.get("latitude"), 0), Json.num(s.get("longitude"), 0));
            inc.severity = (int) Json.num(s.get("severity"), 1);
            inc.road = Json.str(s.get("roadName"), "");
            inc.direction = Json.str(s.get("direction"), "");
            inc.text = Json.str(s.get("eventText"), inc.text);
            inc.desc = Json.str(s.get("shortDesc"), inc.text);
            inc.delay = Json.num(s.get("delayMinutes"), 0);
            inc.distance = Json.num(s.get("distance"), 0);
            inc.source = "Jalteren";
            inc.reporterKey = "Jalteren";
            incidents.put(inc.id, inc);
        }
        // the community's earlier reports (cleared since): each seeded reporter's incidents, by type
        long cleared = 7000;
        for (Object o : Json.list(seed.get("reporters"))) {
            Map<String, Object> r = Json.obj(o);
            String key = Json.str(r.get("key"), "");
            displayNames.put(key, Json.str(r.get("displayName"), ""));
            avatars.put(key, Json.str(r.get("avatarId"), ""));
            for (Object type : Json.list(r.get("reported"))) {
                Inc inc = new Inc(++cleared, (int) Json.num(type, 8), 0, Json.num(r.get("latitude"), 0), Json.num(r.get("longitude"), 0));
                inc.status = "cleared";
                inc.reporterKey = key;
                inc.reporter = displayNames.get(key);
                incidents.put(inc.id, inc);
            }
        }
    }

    /** Starts the server on 127.0.0.1 on a free port. */
    public static TrafficStubServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "TrafficStubServer");
                t.setDaemon(true); // never keeps a test JVM alive
                return t;
            });
            server.setExecutor(executor);
            TrafficStubServer stub = new TrafficStubServer(server, executor);
            server.createContext("/", stub::handle);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /** e.g. http://127.0.0.1:PORT */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static String readSeed() {
        try (InputStream in = TrafficStubServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new String(Files.readAllBytes(new File("stubs/com/jalteren/stubserver/seed.json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found (class path or stubs/com/jalteren/stubserver/)", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Plumbing

    /** One request: method, path, parameters (lower-case names), body, bearer token, the SDK's client agent header. */
    static final class Req {
        String method, path, body, bearer, agent;
        final Map<String, String> p = new HashMap<>();

        String get(String name) {
            return p.get(name.toLowerCase(Locale.US));
        }

        String get(String name, String def) {
            String v = get(name);
            return v == null || v.isEmpty() ? def : v;
        }
    }

    record Resp(int code, String type, byte[] body) {
    }

    private static Resp json(int code, Object body) {
        return new Resp(code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp xml(String body) {
        return new Resp(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.path = ex.getRequestURI().getRawPath();
            parseQuery(ex.getRequestURI().getRawQuery(), q.p);
            try (InputStream in = ex.getRequestBody()) {
                q.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parseQuery(q.body, q.p);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            q.bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            q.agent = ex.getRequestHeaders().getFirst("JALTERENClientAgent");
            synchronized (this) {
                r = route(q);
            }
        } catch (RuntimeException e) {
            r = json(500, m("error", m("statusId", 500, "userMessage", "Server error", "httpCode", 500, "systemMessage", String.valueOf(e))));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
        ex.close();
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k.toLowerCase(Locale.US), v);
        }
    }

    private Resp route(Req q) {
        String p = q.path;
        if (p.startsWith(CSL)) return gateway(q, false);
        if (p.startsWith(NA)) return gateway(q, true);
        if (p.startsWith(BASEURLS)) return baseUrls(q);
        if (p.startsWith(UAS + "/")) return uas(q, p.substring(UAS.length() + 1));
        if (p.startsWith(TRIPS + "/")) return trips(q, p.substring(TRIPS.length() + 1));
        if (p.startsWith(UPS + "/properties")) return ups(q);
        if (p.startsWith(MOSI + "/")) return mosi(q, p.substring(MOSI.length() + 1));
        if (p.startsWith(PARKING + "/")) return parking(q, p.substring(PARKING.length() + 1));
        if (p.startsWith(DSD)) return slowdowns(q);
        if (p.startsWith(TILES + "/")) return tile(p.substring(TILES.length() + 1), q, "png");
        if (p.startsWith(SDKCONFIG + "/sdkconfig")) return sdkConfig(q);
        if (p.startsWith(INGEST + "/") || p.startsWith(USERLOCATION + "/") || p.startsWith(XFCD) || p.startsWith(MAP_FEEDBACK + "/")) {
            received.add(m("path", p, "body", q.body));
            return json(200, m("result", m("received", received.size())));
        }
        if (p.startsWith("/cs/")) return classic(q);
        if (p.startsWith(MOSI_JSON + "/")) return classicMosi(q, p.substring(MOSI_JSON.length() + 1));
        if (p.startsWith(MAPS + "/")) return maps(q, p.substring(MAPS.length() + 1));
        if (p.startsWith(NOMINATIM + "/")) return nominatim(q, p.substring(NOMINATIM.length() + 1));
        if (p.startsWith(AVATARS + "/")) return avatar(p.substring(AVATARS.length() + 1));
        return json(404, error(404, "No such endpoint: " + p));
    }

    private static Map<String, Object> error(int statusId, String message) {
        return m("error", m("statusId", statusId, "userMessage", message, "httpCode", statusId >= 100 ? statusId : 401, "systemMessage", message));
    }

    // ---------------------------------------------------------------------------------------------
    // Geometry and formats

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "lat|lon", "lat,lon" or "lat|lon|..." to {lat, lon}; null when absent or malformed. */
    static double[] point(String s) {
        if (s == null || s.isEmpty()) return null;
        String[] parts = s.split("[|,]");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A search area: a box (two corners) or, when radiusKm >= 0, a circle around (lat1, lon1). */
    record Area(double lat1, double lon1, double lat2, double lon2, double radiusKm) {
        static Area box(double[] a, double[] b) {
            return a == null || b == null ? null
                    : new Area(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), -1);
        }

        static Area circle(double[] c, double radiusKm) {
            return c == null ? null : new Area(c[0], c[1], 0, 0, radiusKm);
        }

        boolean contains(double lat, double lon) {
            return radiusKm >= 0 ? km(lat1, lon1, lat, lon) <= radiusKm : lat >= lat1 && lat <= lat2 && lon >= lon1 && lon <= lon2;
        }
    }

    /** Radius in the request's units: CS "units" 0 = miles (default), 1 = metric (km). */
    static double radiusKm(Req q, String radiusName) {
        double r = Json.num(q.get(radiusName), 5);
        String u = q.get("units", "0");
        return "1".equals(u) || u.toLowerCase(Locale.US).startsWith("k") || u.toLowerCase(Locale.US).startsWith("met") ? r : r * 1.609344;
    }

    static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> geo(double lat, double lon) {
        return m("type", "Point", "coordinates", List.of(lon, lat));
    }

    private List<Map<String, Object>> seedIn(String kind, Area area) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(seed.get(kind))) {
            Map<String, Object> s = Json.obj(o);
            if (area == null || area.contains(Json.num(s.get("latitude"), 0), Json.num(s.get("longitude"), 0))) out.add(s);
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Incidents

    static final class Inc {
        final long id;
        int version = 1, type, severity = 2, eventCode, confirms, denies;
        final double lat, lon;
        String road = "", direction = "", text, desc, status = "active", source = "Community", reporter = "", reporterKey = "";
        double delay, distance;
        final long start = System.currentTimeMillis();

        Inc(long id, int type, int eventCode, double lat, double lon) {
            this.id = id;
            this.type = type;
            this.eventCode = eventCode;
            this.lat = lat;
            this.lon = lon;
            this.text = typeName(type);
            this.desc = text;
        }

        static String typeName(int type) {
            String[] names = {"Incident", "Construction", "Event", "Congestion", "Accident", "Weather", "Police", "Road closed", "Hazard", "Lane closed"};
            return type > 0 && type < names.length ? names[type] : names[0];
        }
    }

    private List<Inc> activeIn(Area area) {
        List<Inc> out = new ArrayList<>();
        for (Inc i : incidents.values()) {
            if ("active".equals(i.status) && (area == null || area.contains(i.lat, i.lon))) out.add(i);
        }
        return out;
    }

    /** Area of an incident query: corner1/corner2 or center/radius. */
    private static Area incidentArea(Req q) {
        if (q.get("corner1") != null) return Area.box(point(q.get("corner1")), point(q.get("corner2")));
        return Area.circle(point(q.get("center")), radiusKm(q, "radius"));
    }

    /** Reports or updates an incident; the reporter is a CS device or a signed-in user (key), shown by name. */
    private Inc report(Req q, double[] at, String reporterKey) {
        String existing = q.get("incidentid");
        Inc inc = existing == null || existing.isEmpty() ? null : incidents.get(Long.parseLong(existing));
        int type = (int) Json.num(q.get("incidenttype"), 8);
        int code = (int) Json.num(q.get("eventcode"), 0);
        if (inc == null) {
            inc = new Inc(ids.incrementAndGet(), type, code, at[0], at[1]);
            inc.severity = 1;
            inc.direction = q.get("sideofroad", "");
            inc.reporterKey = reporterKey == null ? "" : reporterKey;
            inc.reporter = displayNames.getOrDefault(inc.reporterKey, "Community member");
            inc.confirms = 1; // the reporter's own
            incidents.put(inc.id, inc);
        } else {
            inc.type = type;
            inc.eventCode = code;
            inc.text = Inc.typeName(type);
            inc.desc = inc.text;
            inc.version++;
        }
        return inc;
    }

    /** Review: a confirmation keeps it, more denials than confirmations clear it. */
    private boolean review(Req q) {
        Inc inc = incidents.get((long) Json.num(q.get("incidentid"), -1));
        if (inc == null) return false;
        if (Boolean.parseBoolean(q.get("confirmed", "true"))) inc.confirms++;
        else inc.denies++;
        if (inc.denies > inc.confirms) inc.status = "cleared";
        inc.version++;
        return true;
    }

    /** Cancel: only the reporter (same device or user) may withdraw a report. */
    private boolean cancel(Req q, String callerKey) {
        Inc inc = incidents.get((long) Json.num(q.get("incidentid"), -1));
        if (inc == null || !inc.reporterKey.equals(callerKey == null ? "" : callerKey)) return false;
        inc.status = "cleared";
        inc.version++;
        return true;
    }

    private static Map<String, Object> xdJson(Inc i) {
        return m("id", i.id, "version", i.version, "type", i.type, "severity", i.severity,
                "geometry", m("coordinates", List.of(i.lat, i.lon)), "impacting", "true", "status", i.status,
                "parameterizedDescription", m("eventCode", i.eventCode, "eventText", i.text, "roadName", i.road, "direction", i.direction),
                "head", m("geometry", m("coordinates", List.of(i.lat, i.lon))), "tail", List.of(), "lastDetourPoints", List.of(),
                "delayImpact", m("fromTypicalMinutes", i.delay, "fromFreeFlowMinutes", i.delay, "distance", i.distance, "abnormal", i.delay > 10),
                "descriptions", List.of(m("type", "short", "lang", "en", "desc", i.desc), m("type", "long", "lang", "en", "desc", i.desc)),
                "location", m("countryCode", "US", "direction", i.direction, "biDirectional", false, "segments", List.of()),
                "schedule", m("planned", false, "advanceWarning", false, "occurrenceStartTime", utc(i.start), "startTime", utc(i.start),
                        "endTime", utc(i.start + 4 * 3600_000L)), // expected to clear within four hours
                "source", i.source, "community", m("accuracy", i.confirms > 1 ? "confirmed" : "unconfirmed",
                        "contributor", m("displayName", i.reporter, "trustLevel", "1", "isreporter", false)),
                "messages", m("alertCMessageCodes", List.of(m("eventCode", i.eventCode, "level", "primary")),
                        "jalterenMessage", List.of(m("jalterenCode", i.eventCode, "type", "primary"))));
    }

    private static Map<String, Object> legacyJson(Inc i) {
        return m("id", i.id, "version", i.version, "type", i.type, "severity", i.severity, "eventCode", i.eventCode,
                "latitude", i.lat, "longitude", i.lon, "impacting", true, "shortDesc", i.desc, "fullDesc", i.desc,
                "startTime", utc(i.start), "source", i.source,
                "incidentParameterizedDescription", m("eventCode", i.eventCode, "eventText", i.text, "roadName", i.road, "direction", i.direction),
                "incidentCommunity", m("accuracy", i.confirms > 1 ? "confirmed" : "unconfirmed",
                        "incidentContributor", m("displayName", i.reporter, "trustLevel", "1", "isreporter", false)));
    }

    private static Map<String, Object> enhancedJson(Inc i) {
        return m("id", i.id, "version", i.version, "type", i.type, "severity", i.severity, "geometry", geo(i.lat, i.lon),
                "eventCode", i.eventCode, "impacting", true, "startTime", utc(i.start), "source", i.source,
                "descriptions", m("long", List.of(m("value", i.desc, "lang", "en", "isLocal", false)),
                        "short", List.of(m("value", i.desc, "lang", "en", "isLocal", false))),
                "delayImpact", m("fromTypicalMinutes", i.delay, "fromFreeFlowMinutes", i.delay, "distance", i.distance, "abnormal", i.delay > 10),
                "parameterizedDescription", m("eventCode", i.eventCode, "eventText", i.text, "roadName", i.road, "direction", i.direction));
    }

    private static String incidentXml(Inc i) {
        return "<Incident id=\"" + i.id + "\" version=\"" + i.version + "\" type=\"" + i.type + "\" severity=\"" + i.severity
                + "\" eventCode=\"" + i.eventCode + "\" latitude=\"" + i.lat + "\" longitude=\"" + i.lon
                + "\" impacting=\"true\" startTime=\"" + utc(i.start) + "\" endTime=\"" + utc(i.start + 4 * 3600_000L) + "\">"
                + "<ParameterizedDescription eventCode=\"" + i.eventCode + "\"><EventText>" + esc(i.text) + "</EventText><RoadName>"
                + esc(i.road) + "</RoadName><Direction>" + esc(i.direction) + "</Direction></ParameterizedDescription>"
                + "<ShortDesc>" + esc(i.desc) + "</ShortDesc><FullDesc>" + esc(i.desc) + "</FullDesc>"
                + "<DelayImpact fromTypicalMinutes=\"" + i.delay + "\" distance=\"" + i.distance + "\"/>"
                + "<Community accuracy=\"" + (i.confirms > 1 ? "confirmed" : "unconfirmed") + "\"><Contributor displayName=\""
                + esc(i.reporter) + "\" trustLevel=\"1\"/></Community></Incident>";
    }

    // ---------------------------------------------------------------------------------------------
    // SDK gateways (CSL and NA): JSON answers, XML-shaped entities as {"Jalteren": {...}}

    private Resp gateway(Req q, boolean na) {
        String action = q.get("action", "").toLowerCase(Locale.US);
        Area area;
        switch (action) {
            case "mobile.device.baseurl":
                return baseUrls(q);
            case "mobile.device.register":
                return json(200, deviceRegister(q));
            case "mobile.device.auth":
                return json(200, deviceAuth(q));
            case "mobile.xdincidents.box":
            case "mobile.xdincidents.radius":
                area = incidentArea(q);
                if (area == null) return json(400, error(400, "corner1/corner2 or center/radius required"));
                List<Object> list = new ArrayList<>();
                for (Inc i : activeIn(area)) list.add(na ? legacyJson(i) : xdJson(i));
                return json(200, na ? m("result", list) : m("result", m("XDIncidents", list)));
            case "mobile.xdincidents.get":
                List<Object> byId = new ArrayList<>();
                for (String id : q.get("incidentids", "").split(",")) {
                    Inc i = id.trim().isEmpty() ? null : incidents.get((long) Json.num(id.trim(), -1));
                    if (i != null) byId.add(xdJson(i));
                }
                return json(200, m("result", m("XDIncidents", byId)));
            case "mobile.incident.report":
                double[] at = point(q.get("location"));
                if (at == null) return json(200, m("Jalteren", m("statusId", 400, "statusText", "location required")));
                Inc inc = report(q, at, user(q));
                return json(200, m("Jalteren", m("statusId", 0, "statusText", "OK", "Incidents", m("Incident", legacyJson(inc)))));
            case "mobile.incident.review":
                return json(200, m("Jalteren", review(q) ? m("statusId", 0, "statusText", "OK") : m("statusId", 404, "statusText", "Incident not found")));
            case "mobile.incident.cancel":
                return json(200, m("Jalteren", cancel(q, user(q)) ? m("statusId", 0, "statusText", "OK") : m("statusId", 404, "statusText", "No such incident of yours")));
            case "mobile.camera.box":
                area = Area.box(point(q.get("corner1")), point(q.get("corner2")));
                List<Object> cams = new ArrayList<>();
                for (Map<String, Object> c : seedIn("cameras", area)) {
                    if ("true".equalsIgnoreCase(q.get("filterOutOfServiceCameras")) && Boolean.TRUE.equals(c.get("outOfService"))) continue;
                    cams.add(camera(c));
                }
                return json(200, m("Jalteren", m("statusId", 0, "statusText", "OK", "Cameras", m("Camera", cams))));
            case "mobile.route.find":
            case "mobile.route.get":
                return routeFind(q, action.endsWith("get"));
            case "mobile.route.traveltimes":
                return travelTimesJson(q);
            case "mobile.community.summary":
                return xml(communityXml());
            case "mobile.community.leaderboard":
                return leaderboard(q);
            case "mobile.community.profile":
                return communityProfileSave(q);
            case "reportdata": { // ReportDataResponse: how many of the posted reports were taken
                received.add(m("action", action, "body", q.body));
                int n = q.body == null || q.body.isEmpty() ? 0 : Json.list(Json.parse(q.body)).size();
                return json(200, m("result", m("accepted", n, "received", n, "badData", List.of())));
            }
            case "phswrongtrafficcolormode": // PhsResponse: an XML-shaped status
                received.add(m("action", action, "body", q.body));
                return json(200, m("Jalteren", m("statusId", 0, "statusText", "OK")));
            case "mobile.compositetile.metadata":
                return compositeMetadata(q);
            case "mobile.compositetile.image":
                return compositeImage(q.get("imagekey", ""));
            case "mobile.trafficquality.get":
                return trafficQuality(q);
            case "mobile.camera.image": // the app's camera card and full-screen page
                return cameraImage(q.get("cameraid", ""), 320, 240);
            default:
                return json(400, error(400, "Unsupported action: " + q.get("action")));
        }
    }

    /** A seed camera as the SDK's Camera entity reads it. */
    private static Map<String, Object> camera(Map<String, Object> c) {
        return m("id", c.get("id"), "Name", c.get("name"), "View", c.get("view"),
                "License", m("useWhileDriving", false, "feeToEndUserProhibited", false, "sublicenseProhibited", false, "CopyrightNotice", c.get("copyright")),
                "Status", m("outOfService", c.get("outOfService"), "updateFreq", c.get("updateFreq")),
                "Point", m("latitude", c.get("latitude"), "longitude", c.get("longitude")));
    }

    private Map<String, Object> deviceRegister(Req q) {
        String deviceId = UUID.randomUUID().toString();
        devices.put(deviceId, q.get("hardwareid", ""));
        return m("statusId", 0, "statusText", "OK", "result", m("DeviceId", deviceId));
    }

    /** Device auth: a registered device id gets a token and the server paths (all on this server). */
    private Map<String, Object> deviceAuth(Req q) {
        String deviceId = q.get("deviceid");
        if (deviceId == null || !devices.containsKey(deviceId)) {
            return m("statusId", 42, "statusText", "BadTokenId");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
        // the SDK's user at the time (its client agent's uid): the account that the token's classic calls act for
        deviceTokens.put(token, new Object[]{deviceId, expiry, q.agent == null ? null : Json.obj(Json.parse(q.agent)).get("uid")});
        List<Object> paths = new ArrayList<>();
        String[] types = {"Mobile", "TTS", "Analytics", "Cameras", "CompositeTiles", "DustMosi", "Fuel", "IncidentMosi", "Parking",
                "Settings", "TrafficState", "TravelData", "RoutingMosi", "TripLibrary", "Services"};
        for (String region : new String[]{"NA", "EU"}) {
            for (String type : types) {
                String href = "Mobile".equals(type) ? base + CS : "TTS".equals(type) ? base + CS_TILES : base + "/cs/" + type;
                paths.add(m("href", href, "type", type, "region", region));
            }
        }
        return m("statusId", 0, "statusText", "OK",
                "result", m("Token", token, "TokenExpireDtUtc", utc(expiry), "ServerPaths", paths));
    }

    /** Registration/authentication URLs and the region for a position (NA west of 30°W, else EU). */
    private Resp baseUrls(Req q) {
        double lon = Json.num(q.get("longitude"), -122);
        return json(200, m("statusId", 0, "statusText", "OK", "result", m("RegistrationUrl", base + CSL, "AuthenticationUrl", base + CSL,
                "Region", lon < -30 ? "NA" : "EU")));
    }

    // ---------------------------------------------------------------------------------------------
    // Routes: straight interpolation between the waypoints, time from length and incident delays

    /** A computed route: points every 1/20 of each leg, length, free-flow time, incident delay. */
    final class RouteCalc {
        final long id = ids.incrementAndGet();
        final List<double[]> legs, pts = new ArrayList<>();
        final List<Inc> incs = new ArrayList<>();
        double lengthKm, freeMin, delay, minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;

        RouteCalc(List<double[]> legs) {
            this.legs = legs;
            for (int k = 0; k + 1 < legs.size(); k++) {
                double[] a = legs.get(k), b = legs.get(k + 1);
                lengthKm += km(a[0], a[1], b[0], b[1]);
                for (int s = 0; s < 20; s++) pts.add(new double[]{a[0] + (b[0] - a[0]) * s / 20.0, a[1] + (b[1] - a[1]) * s / 20.0});
            }
            pts.add(legs.get(legs.size() - 1));
            for (Inc i : activeIn(null)) {
                for (double[] pt : pts) {
                    if (km(pt[0], pt[1], i.lat, i.lon) < 0.5) {
                        delay += i.delay;
                        incs.add(i);
                        break;
                    }
                }
            }
            for (double[] pt : pts) {
                minLat = Math.min(minLat, pt[0]);
                maxLat = Math.max(maxLat, pt[0]);
                minLon = Math.min(minLon, pt[1]);
                maxLon = Math.max(maxLon, pt[1]);
            }
            freeMin = lengthKm; // 60 km/h average: one minute per km
        }

        /** Travel time at a departure time: incident delays weigh more in the rush hours. */
        int minutesAt(long departureMs) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(departureMs);
            double h = c.get(java.util.Calendar.HOUR_OF_DAY) + c.get(java.util.Calendar.MINUTE) / 60.0;
            double rush = 1 + Math.exp(-Math.pow(h - 8, 2) / 2) + Math.exp(-Math.pow(h - 17.5, 2) / 2);
            return (int) Math.round(freeMin * (0.8 + 0.2 * rush) + delay * rush / 2);
        }

        int quality() {
            double r = freeMin <= 0 ? 0 : delay / freeMin;
            return r == 0 ? 3 : r < 0.25 ? 2 : r < 0.75 ? 1 : 0;
        }

        /** Seed cameras within half a kilometre of the route. */
        List<Object> cameras() {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : seedIn("cameras", null)) {
                for (double[] pt : pts) {
                    if (km(pt[0], pt[1], Json.num(c.get("latitude"), 0), Json.num(c.get("longitude"), 0)) < 0.5) {
                        out.add(camera(c));
                        break;
                    }
                }
            }
            return out;
        }
    }

    /** Waypoints of a route request (WP_1..WP_n), or of a known route (RouteID, from UserLocation). */
    private List<double[]> waypoints(Req q) {
        List<double[]> wps = new ArrayList<>();
        if (q.get("routeid") != null) {
            List<double[]> known = routes.get(q.get("routeid"));
            if (known == null) return null;
            wps.addAll(known);
            double[] here = point(q.get("userlocation"));
            if (here != null) wps.set(0, here);
            return wps;
        }
        for (int n = 1; q.get("wp_" + n) != null; n++) {
            double[] wp = point(q.get("wp_" + n));
            if (wp == null) return null;
            wps.add(wp);
        }
        return wps.size() < 2 ? null : wps;
    }

    /** The route and its alternates: each alternate detours through a point beside the middle. */
    private List<RouteCalc> routesFor(List<double[]> wps, int alternates) {
        List<RouteCalc> out = new ArrayList<>();
        for (int alt = 0; alt <= Math.max(0, Math.min(2, alternates)); alt++) {
            List<double[]> legs = new ArrayList<>(wps);
            if (alt > 0) {
                double[] a = wps.get(0), b = wps.get(wps.size() - 1);
                double off = 0.15 * (alt == 1 ? 1 : -1);
                legs.add(legs.size() - 1, new double[]{(a[0] + b[0]) / 2 - off * (b[1] - a[1]), (a[1] + b[1]) / 2 + off * (b[0] - a[0])});
            }
            out.add(new RouteCalc(legs));
        }
        return out;
    }

    private Resp routeFind(Req q, boolean update) {
        List<double[]> wps = waypoints(q);
        if (wps == null) return json(200, m("statusId", 400, "statusText", "WP_1 and WP_2 (or a known RouteID) required"));
        boolean metric = "1".equals(q.get("units"));
        List<Object> routeList = new ArrayList<>();
        Map<Long, Inc> onRoutes = new LinkedHashMap<>();
        List<RouteCalc> calcs = routesFor(wps, update ? 0 : (int) Json.num(q.get("maxalternates"), 0));
        for (RouteCalc r : calcs) {
            // an update of a known route (RouteID) answers under that route's id
            String id = update && q.get("routeid") != null ? q.get("routeid") : String.valueOf(r.id);
            if (!id.equals(q.get("routeid"))) routes.put(id, r.legs);
            double dist = metric ? r.lengthKm : r.lengthKm / 1.609344;
            int travel = r.minutesAt(System.currentTimeMillis());
            List<Object> incIds = new ArrayList<>();
            for (Inc i : r.incs) {
                incIds.add(i.id);
                onRoutes.put(i.id, i);
            }
            long speed = travel == 0 ? 0 : Math.round(dist / travel * 60);
            routeList.add(m("id", id, "routeQuality", r.quality(), "statusId", 0,
                    "travelTimeMinutes", travel, "uncongestedTravelTimeMinutes", (int) Math.round(r.freeMin),
                    "abnormalityMinutes", Math.max(0, travel - (int) Math.round(r.freeMin)), "totalDistance", Math.round(dist * 100) / 100.0,
                    "trafficConsidered", true, "hasClosures", false, "averageSpeed", speed,
                    "polyline", encode(r.pts), "incidents", incIds,
                    "boundingBox", m("corner1", geo(r.maxLat, r.minLon), "corner2", geo(r.minLat, r.maxLon)),
                    "summary", m("text", r == calcs.get(0) ? "Fastest route" : "Alternate route", "roads", List.of())));
        }
        List<Object> wayPoints = new ArrayList<>();
        for (int k = 0; k < wps.size(); k++) wayPoints.add(m("id", k + 1, "geometry", geo(wps.get(k)[0], wps.get(k)[1])));
        List<Object> incs = new ArrayList<>();
        for (Inc i : onRoutes.values()) incs.add(enhancedJson(i));
        return json(200, m("statusId", 0, "statusText", "OK",
                "result", m("trip", m("wayPoints", wayPoints, "routes", routeList), "incidents", incs)));
    }

    /** Departure times of a travel-times request: count times, interval minutes apart. */
    private static List<Long> departures(Req q) {
        long start = System.currentTimeMillis();
        String given = q.get("departuretime", q.get("arrivaltime"));
        try {
            start = given == null ? start : java.time.OffsetDateTime.parse(given).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            // not an ISO time: from now
        }
        int count = (int) Json.num(q.get("traveltimecount"), 1);
        long interval = (long) Json.num(q.get("traveltimeinterval"), 15) * 60000L;
        List<Long> out = new ArrayList<>();
        for (int k = 0; k < Math.max(1, count); k++) out.add(start + k * interval);
        return out;
    }

    /** Encoded polyline, five decimals (as Route.decodePoints reads it). */
    static String encode(List<double[]> pts) {
        StringBuilder b = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] pt : pts) {
            long lat = Math.round(pt[0] * 1e5), lon = Math.round(pt[1] * 1e5);
            encodeValue(b, lat - lastLat);
            encodeValue(b, lon - lastLon);
            lastLat = lat;
            lastLon = lon;
        }
        return b.toString();
    }

    private static void encodeValue(StringBuilder b, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    // ---------------------------------------------------------------------------------------------
    // UAS: accounts, sign-in, tokens

    private Map<String, Object> publicAccount(Map<String, Object> acc) {
        Map<String, Object> copy = new LinkedHashMap<>(acc);
        copy.remove("password");
        copy.remove("hashToken");
        return copy;
    }

    private Map<String, Object> newSession(String userId, String deviceId) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + TOKEN_LIFE_MS;
        sessions.put(access, new Object[]{userId, expiry});
        refreshTokens.put(refresh, userId);
        return m("refreshToken", refresh, "accessToken", m("token", access, "expiry", utc(expiry)), "userId", userId, "deviceId", deviceId);
    }

    private Map<String, Object> accountById(String id) {
        for (Map<String, Object> acc : accounts.values()) {
            if (id != null && (id.equals(acc.get("id")) || id.equals(acc.get("alias")))) return acc; // alias: a device user signed in to it
        }
        return null;
    }

    /** The session of a request's token (Bearer header or accessToken/accesstoken/token parameter). */
    private Object[] session(Req q) {
        String token = q.bearer != null ? q.bearer : q.get("accesstoken", q.get("token"));
        return token == null ? null : sessions.get(token);
    }

    /** The signed-in user of a request, null when its token is missing, unknown or expired. */
    private String user(Req q) {
        Object[] s = session(q);
        if (s == null || (Long) s[1] < System.currentTimeMillis()) return null;
        Map<String, Object> acc = accountById((String) s[0]); // a signed-in device user's requests reach the account
        return acc == null ? (String) s[0] : (String) acc.get("id");
    }

    private Resp tokenError(Req q) {
        return session(q) != null ? json(401, error(43, "Token expired")) : json(401, error(42, "Token rejected"));
    }

    private Resp uas(Req q, String path) {
        Map<String, Object> body = q.body == null || q.body.isEmpty() ? new LinkedHashMap<>() : Json.obj(Json.parse(q.body));
        String email = Json.str(body.get("email"), "").toLowerCase(Locale.US);
        Object device = body.get("device");
        String deviceId = device == null ? UUID.randomUUID().toString() : Json.str(Json.obj(device).get("id"), UUID.randomUUID().toString());
        switch (path) {
            case "signin": {
                Map<String, Object> acc = accounts.get(email);
                if (acc == null || !Json.str(acc.get("password"), "").equals(Json.str(body.get("password"), null))) {
                    return json(401, error(401, "Invalid e-mail address or password."));
                }
                Map<String, Object> session = newSession((String) acc.get("id"), deviceId);
                session.put("user", publicAccount(acc));
                return json(200, m("result", session));
            }
            case "SocialSignin": {
                String key = Json.str(body.get("providerName"), "") + ":" + Json.str(body.get("oauthUserId"), "");
                if (key.endsWith(":")) return json(400, error(400, "oauthUserId required"));
                Map<String, Object> acc = accounts.get(key);
                if (acc == null) {
                    acc = new LinkedHashMap<>(body);
                    acc.put("id", "U" + ids.incrementAndGet());
                    accounts.put(key, acc);
                }
                Map<String, Object> session = newSession((String) acc.get("id"), deviceId);
                session.put("user", publicAccount(acc));
                return json(200, m("result", session));
            }
            case "Users": {
                if ("GET".equals(q.method)) return json(200, m("result", m("exists", accounts.containsKey(q.get("email", "").toLowerCase(Locale.US)))));
                // No e-mail: a non-registered user (the SDK's first token); it signs up later through Users/{id}.
                if (!email.isEmpty() && Json.str(body.get("password"), "").isEmpty()) {
                    return json(400, error(400, "E-mail address and password are required."));
                }
                if (accounts.containsKey(email)) return json(409, error(131176, "An account with this e-mail address already exists."));
                Map<String, Object> acc = new LinkedHashMap<>(body);
                acc.put("id", "U" + ids.incrementAndGet());
                if (!email.isEmpty()) acc.put("email", email);
                accounts.put(email.isEmpty() ? "anonymous:" + acc.get("id") : email, acc);
                return json(200, m("result", m("user", publicAccount(acc), "token", newSession((String) acc.get("id"), deviceId))));
            }
            case "renewToken": {
                String userId = refreshTokens.get(q.get("refreshtoken", ""));
                if (userId == null) return json(401, error(42, "Token rejected"));
                return json(200, m("result", newSession(userId, deviceId)));
            }
            case "resetPassword":
                return accounts.containsKey(q.get("email", "").toLowerCase(Locale.US))
                        ? json(200, m("result", m("sent", true))) : json(404, error(404, "Unknown e-mail address."));
            default:
                break;
        }
        String userId = user(q);
        if (userId == null) return tokenError(q);
        Map<String, Object> acc = accountById(userId);
        if (path.equals("signout")) {
            sessions.remove(q.bearer);
            return json(200, m("result", m("signedOut", true)));
        }
        if (path.equals("changePassword")) {
            if (acc == null || !Json.str(acc.get("password"), "").equals(Json.str(body.get("oldPassword"), ""))) {
                return json(401, error(401, "The current password is wrong."));
            }
            acc.put("password", Json.str(body.get("newPassword"), ""));
            return json(200, m("result", m("changed", true)));
        }
        if (path.startsWith("devices/")) {
            if (acc != null) acc.put("device", body);
            return json(200, m("result", body));
        }
        if (path.startsWith("Users/")) {
            String id = path.substring("Users/".length());
            Map<String, Object> target = accountById(id);
            if (target == null || target != accountById(userId)) return json(404, error(404, "Unknown user."));
            if (!"GET".equals(q.method)) {
                String oldEmail = Json.str(target.get("email"), "");
                if (!email.isEmpty() && !email.equals(oldEmail)) { // sign-up or e-mail change: the account moves to its new address
                    Map<String, Object> existing = accounts.get(email);
                    if (existing != null && body.get("password") != null) { // an existing account's e-mail and a password: the device's user signs in to it
                        if (!Json.str(existing.get("password"), "").equals(Json.str(body.get("password"), ""))) {
                            return json(400, error(300, "Invalid e-mail address or password.")); // 300: UserAuthenticationFailed
                        }
                        accounts.values().remove(target);
                        existing.put("alias", id);
                        return json(200, m("result", publicAccount(existing)));
                    }
                    if (accounts.containsKey(email)) return json(409, error(131176, "An account with this e-mail address already exists."));
                    accounts.values().remove(target);
                    accounts.put(email, target);
                    target.put("email", email);
                }
                for (Map.Entry<String, Object> e : body.entrySet()) {
                    if (e.getValue() != null && !"id".equals(e.getKey()) && !"email".equals(e.getKey())) target.put(e.getKey(), e.getValue());
                }
            }
            return json(200, m("result", publicAccount(target)));
        }
        return json(404, error(404, "No such UAS resource: " + path));
    }

    // ---------------------------------------------------------------------------------------------
    // Trips (saved locations) and UPS (user properties), per signed-in user

    private Resp trips(Req q, String path) {
        if (path.equals("rawterminals")) {
            received.add(m("path", path, "body", q.body));
            return json(200, m("result", m("received", received.size())));
        }
        String userId = user(q);
        if (userId == null) return tokenError(q);
        Map<String, Map<String, Object>> mine = locations.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        if (path.equals("learnedlocations")) return json(200, m("result", m("terminals", List.of()))); // nothing is learned here
        if (path.equals("triplibrarypreferences")) return json(200, m("result", m("updated", true)));
        if (path.equals("locations")) {
            if ("GET".equals(q.method)) return json(200, m("result", new ArrayList<>(mine.values())));
            if (q.get("order") != null) { // reorder: the listed ids first, in that order
                Map<String, Map<String, Object>> ordered = new LinkedHashMap<>();
                for (String id : q.get("order").split(",")) if (mine.containsKey(id.trim())) ordered.put(id.trim(), mine.get(id.trim()));
                ordered.putAll(mine);
                mine.clear();
                mine.putAll(ordered);
                return json(200, m("result", new ArrayList<>(mine.values())));
            }
            Map<String, Object> loc = Json.obj(Json.parse(q.body));
            String id = String.valueOf(ids.incrementAndGet()); // numeric: the classic app keeps place ids as int
            loc.put("locationId", id);
            mine.put(id, loc);
            return json(200, m("result", loc));
        }
        if (path.startsWith("locations/")) {
            String id = path.substring("locations/".length());
            if ("DELETE".equals(q.method)) { // LocationsManager.deleteLocation sends the ids joined by commas
                List<String> ids = List.of(id.split(","));
                if (!mine.keySet().containsAll(ids)) return json(404, error(404, "Unknown location " + id));
                mine.keySet().removeAll(ids);
                return json(200, m("result", m("deleted", ids)));
            }
            if (!mine.containsKey(id)) return json(404, error(404, "Unknown location " + id));
            if (!"GET".equals(q.method)) {
                Map<String, Object> loc = Json.obj(Json.parse(q.body));
                loc.put("locationId", id);
                mine.put(id, loc);
            }
            return json(200, m("result", mine.get(id)));
        }
        return json(404, error(404, "No such trips resource: " + path));
    }

    private Resp ups(Req q) {
        String userId = user(q);
        if (userId == null) return tokenError(q);
        Map<String, Object> props = properties.computeIfAbsent(userId, k -> m("app", new LinkedHashMap<>(), "shared", new LinkedHashMap<>()));
        if (!"GET".equals(q.method) && q.body != null && !q.body.isEmpty()) {
            Map<String, Object> in = Json.obj(Json.parse(q.body));
            for (String part : new String[]{"app", "shared"}) Json.obj(props.get(part)).putAll(Json.obj(in.get(part)));
        }
        return json(200, m("result", props));
    }

    // ---------------------------------------------------------------------------------------------
    // MOSI (gas stations, access points, city search), parking, slowdowns, sdkconfig

    private Resp mosi(Req q, String api) {
        if (api.equalsIgnoreCase("GasStationInBox")) {
            Area area = Area.box(new double[]{Json.num(q.get("startlatitude"), 0), Json.num(q.get("startlongitude"), 0)},
                    new double[]{Json.num(q.get("endlatitude"), 0), Json.num(q.get("endlongitude"), 0)});
            String brands = q.get("brands", "");
            String product = q.get("producttype", "");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> s : seedIn("gasStations", area)) {
                if (!brands.isEmpty() && !(("," + brands.toLowerCase(Locale.US) + ",").contains("," + Json.str(s.get("brand"), "").toLowerCase(Locale.US) + ","))) continue;
                List<Object> products = new ArrayList<>();
                for (Object o : Json.list(s.get("products"))) {
                    Map<String, Object> p = Json.obj(o);
                    if (product.isEmpty() || product.equalsIgnoreCase(Json.str(p.get("type"), ""))) {
                        products.add(m("type", p.get("type"), "price", p.get("price"), "currencyCode", p.get("currencyCode"), "updateDate", utc(System.currentTimeMillis())));
                    }
                }
                if (products.isEmpty()) continue;
                found.add(m("id", s.get("id"), "brand", s.get("brand"), "name", s.get("name"),
                        "location", m("latitude", s.get("latitude"), "longitude", s.get("longitude")),
                        "address", m("street", s.get("street"), "city", s.get("city"), "state", s.get("state"), "zipCode", s.get("zipCode")),
                        "phone", s.get("phone"), "products", products));
            }
            if (q.get("sort", "").toLowerCase(Locale.US).contains("price")) {
                found.sort((a, b) -> Double.compare(Json.num(Json.obj(Json.list(a.get("products")).get(0)).get("price"), 0),
                        Json.num(Json.obj(Json.list(b.get("products")).get(0)).get("price"), 0)));
            }
            return json(200, m("result", found));
        }
        if (api.equalsIgnoreCase("CitySearch")) { // seed cities whose name starts with the query (any word), near center/radius (km) if given
            String query = q.get("query", "").toLowerCase(Locale.US);
            double[] center = point(q.get("center"));
            List<Object> results = new ArrayList<>();
            for (Map<String, Object> c : seedIn("cities", center == null ? null : Area.circle(center, Json.num(q.get("radius"), 50)))) {
                String name = Json.str(c.get("name"), "");
                if (!(" " + name.toLowerCase(Locale.US)).contains(" " + query)) continue;
                results.add(m("place_id", "city:" + name, "name", name, "formatted_address", name + ", WA, USA",
                        "geometry", m("location", m("lat", c.get("latitude"), "lng", c.get("longitude"))),
                        "address_components", List.of(m("long_name", name, "short_name", name, "types", List.of("locality")))));
            }
            return json(200, m("results", results));
        }
        if (api.equalsIgnoreCase("accesspoint")) {
            double[] at = point(q.get("point"));
            if (at == null) return json(400, error(400, "point required"));
            // No road network here: the point itself is its driving access point.
            return json(200, m("result", m("point", m("latitude", at[0], "longitude", at[1]),
                    "accessPoints", List.of(m("latitude", at[0], "longitude", at[1], "travelModes", List.of("DRIVING"))))));
        }
        return json(404, error(404, "No such MOSI API: " + api));
    }

    // ---------------------------------------------------------------------------------------------
    // Geocoding and places (Google geocode, text search, Places autocomplete/details; Nominatim), from the seed places

    /** Seed places whose name and address hold every word of the query (as a word's start), nearest to `near` first. */
    private List<Map<String, Object>> placesMatching(String query, double[] near) {
        List<Map<String, Object>> out = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+");
        for (Map<String, Object> s : seedIn("places", null)) {
            String text = " " + (Json.str(s.get("name"), "") + " " + placeAddress(s)).toLowerCase(Locale.US).replaceAll("[^\\p{L}\\p{N}]+", " ");
            boolean all = query != null && !query.isBlank();
            for (String w : words) if (!w.isEmpty() && !text.contains(" " + w)) all = false;
            if (all) out.add(s);
        }
        if (near != null) out.sort((a, b) -> Double.compare(placeKm(a, near), placeKm(b, near)));
        return out;
    }

    /** Seed places within maxKm of the point, nearest first. */
    private List<Map<String, Object>> placesNear(double[] at, double maxKm) {
        List<Map<String, Object>> out = seedIn("places", Area.circle(at, maxKm));
        out.sort((a, b) -> Double.compare(placeKm(a, at), placeKm(b, at)));
        return out;
    }

    private static double placeKm(Map<String, Object> s, double[] at) {
        return km(Json.num(s.get("latitude"), 0), Json.num(s.get("longitude"), 0), at[0], at[1]);
    }

    private static String placeAddress(Map<String, Object> s) {
        return s.get("houseNumber") + " " + s.get("road") + ", " + s.get("city") + ", " + s.get("state") + " " + s.get("postcode") + ", USA";
    }

    private static Map<String, Object> placeLocation(Map<String, Object> s) {
        return m("location", m("lat", s.get("latitude"), "lng", s.get("longitude")));
    }

    /** A place as Google's geocoder describes it. */
    private static Map<String, Object> googlePlace(Map<String, Object> s) {
        return m("place_id", s.get("id"), "formatted_address", placeAddress(s), "geometry", placeLocation(s),
                "address_components", List.of(
                        m("long_name", s.get("houseNumber"), "short_name", s.get("houseNumber"), "types", List.of("street_number")),
                        m("long_name", s.get("road"), "short_name", s.get("road"), "types", List.of("route")),
                        m("long_name", s.get("city"), "short_name", s.get("city"), "types", List.of("locality", "political")),
                        m("long_name", s.get("state"), "short_name", s.get("state"), "types", List.of("administrative_area_level_1", "political")),
                        m("long_name", "United States", "short_name", "US", "types", List.of("country", "political")),
                        m("long_name", s.get("postcode"), "short_name", s.get("postcode"), "types", List.of("postal_code"))));
    }

    /** A place as Nominatim describes it. */
    private static Map<String, Object> nominatimPlace(Map<String, Object> s) {
        return m("place_id", s.get("id"), "display_name", s.get("name") + ", " + placeAddress(s),
                "lat", s.get("latitude"), "lon", s.get("longitude"),
                "address", m("house_number", s.get("houseNumber"), "road", s.get("road"), "city", s.get("city"), "state", s.get("state"),
                        "postcode", s.get("postcode"), "country", "United States", "country_code", "us"));
    }

    private static Resp googleResults(String key, List<?> results) {
        return json(200, m("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", key, results));
    }

    private Resp maps(Req q, String api) {
        List<Object> results = new ArrayList<>();
        if (api.equals("googleGeocode/json")) { // forward by address, or reverse by latlng (places within 2 km)
            double[] at = point(q.get("latlng"));
            for (Map<String, Object> s : at != null ? placesNear(at, 2) : placesMatching(q.get("address"), null)) results.add(googlePlace(s));
            return googleResults("results", results);
        }
        if (api.equals("place/textsearch/json")) { // by name or address, nearest to location first
            for (Map<String, Object> s : placesMatching(q.get("query"), point(q.get("location")))) {
                results.add(m("id", s.get("id"), "place_id", s.get("id"), "name", s.get("name"), "formatted_address", placeAddress(s), "geometry", placeLocation(s)));
            }
            return googleResults("results", results);
        }
        if (api.equals("place/autocomplete/json")) { // by name or address, nearest to the bias's centre first
            String bias = q.get("locationbias", "");
            String[] corners = bias.startsWith("rectangle:") ? bias.substring(10).split("\\|") : new String[0];
            double[] a = corners.length == 2 ? point(corners[0]) : null, b = corners.length == 2 ? point(corners[1]) : null;
            for (Map<String, Object> s : placesMatching(q.get("input"), a == null || b == null ? null : new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2})) {
                results.add(m("place_id", s.get("id"), "description", s.get("name") + ", " + placeAddress(s),
                        "structured_formatting", m("main_text", s.get("name"), "secondary_text", placeAddress(s))));
            }
            return googleResults("predictions", results);
        }
        if (api.equals("place/details/json")) {
            for (Map<String, Object> s : seedIn("places", null)) {
                if (String.valueOf(s.get("id")).equals(q.get("place_id"))) {
                    return json(200, m("status", "OK", "result", m("place_id", s.get("id"), "name", s.get("name"),
                            "formatted_address", placeAddress(s), "geometry", placeLocation(s))));
                }
            }
            return json(200, m("status", "NOT_FOUND"));
        }
        return json(404, m("status", "INVALID_REQUEST", "error_message", "No such API: " + api));
    }

    private Resp nominatim(Req q, String api) {
        if (api.equals("search")) {
            List<Object> results = new ArrayList<>();
            for (Map<String, Object> s : placesMatching(q.get("q"), null)) results.add(nominatimPlace(s));
            return json(200, results);
        }
        if (api.equals("reverse")) { // the nearest place within 2 km
            double[] at = {Json.num(q.get("lat"), Double.NaN), Json.num(q.get("lon"), Double.NaN)};
            List<Map<String, Object>> near = Double.isNaN(at[0]) || Double.isNaN(at[1]) ? List.of() : placesNear(at, 2);
            return json(200, near.isEmpty() ? m("error", "Unable to geocode") : nominatimPlace(near.get(0)));
        }
        return json(404, m("error", "No such API: " + api));
    }

    private Resp parking(Req q, String api) {
        if (api.equals("park_event")) {
            received.add(m("path", api, "body", q.body));
            return json(200, m("result", m("received", received.size())));
        }
        Area area = q.get("box") != null ? boxParam(q.get("box"))
                : Area.circle(point(q.get("point")), Json.num(q.get("radius"), 1000) / 1000.0);
        if (area == null) return json(400, error(400, "box or point/radius required"));
        int offset = (int) Json.num(q.get("offset"), 0), limit = (int) Json.num(q.get("limit"), 100);
        List<Object> out = new ArrayList<>();
        if (api.equals("lots")) {
            for (Map<String, Object> s : seedIn("parkingLots", area)) {
                double rate = Json.num(s.get("hourlyRate"), 0);
                double hours = Math.max(1, Json.num(q.get("duration"), 60) / 60.0);
                out.add(m("id", s.get("id"), "name", s.get("name"), "type", s.get("type"), "format", "lot",
                        "point", m("coordinates", List.of(s.get("longitude"), s.get("latitude"))),
                        "buildingAddress", m("street", s.get("street"), "city", s.get("city"), "state", s.get("state"), "postal", s.get("postal"), "country", "US", "type", "building"),
                        "spacesTotal", s.get("spacesTotal"), "currency", s.get("currency"), "currencyIso", s.get("currencyIso"),
                        "costIndex", s.get("costIndex"), "isOpen", true, "hrs", List.of("00:00-24:00"), "occupancy", occupancy(s),
                        "calculatedRates", List.of(m("rateCost", rate * Math.ceil(hours), "quotedDuration", (int) Math.ceil(hours) * 60, "rateType", "hourly")),
                        "rateCard", List.of(rate == 0 ? "Free" : String.format(Locale.US, "%s%.2f / hour", s.get("currency"), rate))));
            }
        } else if (!api.equals("blocks")) {
            return json(404, error(404, "No such parking API: " + api));
        } else {
            out.addAll(seedIn("parkingBlocks", area));
        }
        List<Object> page = offset >= out.size() ? List.of() : out.subList(offset, Math.min(out.size(), offset + limit));
        return json(200, m("result", page));
    }

    /** Occupancy from the lot's free and total spaces. */
    private static Map<String, Object> occupancy(Map<String, Object> lot) {
        double total = Math.max(1, Json.num(lot.get("spacesTotal"), 1)), free = Json.num(lot.get("available"), 0);
        int pct = (int) Math.round(100 * (total - free) / total);
        return m("available", (int) free, "pct", pct, "bucket", Math.min(3, pct / 25), "probability", 100 - pct, "rank", 1);
    }

    /** "lat|lon,lat|lon" box parameter. */
    private static Area boxParam(String box) {
        String[] corners = box.split(",");
        return corners.length < 2 ? null : Area.box(point(corners[0]), point(corners[1]));
    }

    private Resp slowdowns(Req q) {
        Area area = q.get("box") != null ? boxParam(q.get("box")) : Area.circle(point(q.get("point")), radiusKm(q, "radius"));
        if (area == null) return json(400, error(400, "box or point/radius required"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : seedIn("slowdowns", area)) {
            double before = Json.num(s.get("speedBefore"), 0), at = Json.num(s.get("speedAt"), 0);
            out.add(m("id", s.get("id"), "version", 1, "severity", s.get("severity"), "speedBefore", before, "speedAt", at,
                    "speedDelta", before - at,
                    "location", m("geometry", geo(Json.num(s.get("latitude"), 0), Json.num(s.get("longitude"), 0)),
                            "segment", m("type", "XD", "code", s.get("segment"), "offset", 0), "geoIds", List.of()),
                    "schedule", m("occurrenceStartTimeUTC", utc(System.currentTimeMillis() - 600000)),
                    "description", m("roadName", s.get("roadName"), "direction", s.get("direction"), "mileMarker", s.get("mileMarker"))));
        }
        return json(200, m("result", m("dangerousSlowdowns", out)));
    }

    private Resp sdkConfig(Req q) {
        Map<String, Object> result = m("sdkConfig", seed.get("sdkConfig"));
        if (q.bearer != null && !q.bearer.isEmpty() && !"null".equals(q.bearer)) {
            Object[] s = sessions.get(q.bearer);
            int code = s == null ? 401 : (Long) s[1] < System.currentTimeMillis() ? 4011 : 200;
            result.put("accessTokenStatus", m("statusId", code, "status", code == 200 ? "OK" : code == 4011 ? "Token expired" : "Token rejected"));
        }
        return json(200, m("statusId", 0, "result", result));
    }

    // ---------------------------------------------------------------------------------------------
    // Traffic tiles: a transparent tile with the active incidents and slowdowns in it drawn as dots

    private Resp tile(String quadkey, Req q, String defaultFormat) {
        int x = 0, y = 0, z = quadkey.length();
        for (int k = 0; k < z; k++) {
            int digit = quadkey.charAt(k) - '0';
            if (digit < 0 || digit > 3) return json(400, error(400, "Bad quadkey " + quadkey));
            x = (x << 1) | (digit & 1);
            y = (y << 1) | (digit >> 1);
        }
        String format = q.get("format", defaultFormat).toLowerCase(Locale.US).contains("gif") ? "gif" : "png";
        int size = (int) Json.num(q.get("width"), 256);
        int pen = Math.max(1, (int) Json.num(q.get("penwidth"), 3));
        BufferedImage img = new BufferedImage(size, size, "gif".equals(format) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if ("gif".equals(format)) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size, size);
        }
        double world = size * Math.pow(2, z);
        for (Inc i : activeIn(null)) {
            double[] px = pixel(i.lat, i.lon, world);
            int cx = (int) (px[0] - (double) x * size), cy = (int) (px[1] - (double) y * size);
            g.setColor(i.severity >= 3 ? Color.RED : i.severity == 2 ? Color.ORANGE : Color.YELLOW);
            g.fillOval(cx - 2 * pen, cy - 2 * pen, 4 * pen, 4 * pen);
        }
        for (Map<String, Object> s : seedIn("slowdowns", null)) {
            double[] px = pixel(Json.num(s.get("latitude"), 0), Json.num(s.get("longitude"), 0), world);
            g.setColor(new Color(128, 0, 0));
            g.fillRect((int) (px[0] - (double) x * size) - pen, (int) (px[1] - (double) y * size) - pen, 2 * pen, 2 * pen);
        }
        g.dispose();
        return image(img, format);
    }

    private static Resp image(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Resp(200, "image/" + format, out.toByteArray());
    }

    /** A camera snapshot: the camera's name, view and time, and the active incidents within 2 km of it. */
    private Resp cameraImage(String id, int width, int height) {
        for (Map<String, Object> c : seedIn("cameras", null)) {
            if (!id.equals(Json.str(c.get("id"), ""))) continue;
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Boolean.TRUE.equals(c.get("outOfService")) ? Color.DARK_GRAY : new Color(70, 90, 110));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
            g.drawString(Json.str(c.get("name"), "") + " (" + Json.str(c.get("view"), "") + ")", 8, 18);
            g.drawString(utc(System.currentTimeMillis()), 8, 34);
            int y = 50;
            for (Inc i : activeIn(Area.circle(new double[]{Json.num(c.get("latitude"), 0), Json.num(c.get("longitude"), 0)}, 2))) {
                g.drawString(i.desc, 8, y += 16);
            }
            g.dispose();
            return image(img, "jpeg");
        }
        return json(404, m("StatusId", 404, "StatusText", "Unknown camera " + id));
    }

    /** Web-Mercator pixel of a position in a world of the given pixel width. */
    static double[] pixel(double lat, double lon, double world) {
        double sin = Math.sin(Math.toRadians(lat));
        return new double[]{(lon + 180) / 360 * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world};
    }

    // ---------------------------------------------------------------------------------------------
    // Composite images (head unit, watch) and traffic quality for the SDK gateway

    /** What a composite image shows: its box, route lines (first = main route), size and style. */
    record Composite(Area box, List<List<double[]>> lines, int width, int height, boolean night) {
    }

    /** Routes from location to destination (or a box of corner1/corner2), the incidents in the box, and an image key. */
    private Resp compositeMetadata(Req q) {
        double[] here = point(q.get("location")), to = point(q.get("destination"));
        List<Object> routeList = new ArrayList<>();
        List<List<double[]>> lines = new ArrayList<>();
        Area box;
        if (here != null && to != null) {
            List<double[]> all = new ArrayList<>();
            List<RouteCalc> calcs = routesFor(List.of(here, to), (int) Json.num(q.get("maxalternates"), 0));
            for (RouteCalc r : calcs) {
                routes.put(String.valueOf(r.id), r.legs);
                lines.add(r.pts);
                all.addAll(r.pts);
                routeList.add(m("id", String.valueOf(r.id), "travelTimeMinutes", r.minutesAt(System.currentTimeMillis()),
                        "totalDistance", Math.round(r.lengthKm / 1.609344 * 100) / 100.0,
                        "summary", r == calcs.get(0) ? "Fastest route" : "Alternate route"));
            }
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (double[] pt : all) {
                minLat = Math.min(minLat, pt[0]);
                maxLat = Math.max(maxLat, pt[0]);
                minLon = Math.min(minLon, pt[1]);
                maxLon = Math.max(maxLon, pt[1]);
            }
            double padLat = Math.max(0.01, (maxLat - minLat) * 0.1), padLon = Math.max(0.01, (maxLon - minLon) * 0.1);
            box = Area.box(new double[]{minLat - padLat, minLon - padLon}, new double[]{maxLat + padLat, maxLon + padLon});
        } else {
            box = Area.box(point(q.get("corner1")), point(q.get("corner2")));
        }
        if (here == null || box == null) return json(200, error(400, "location and destination (or corner1/corner2) required"));
        List<Object> incs = new ArrayList<>();
        for (Inc i : activeIn(box)) {
            incs.add(m("id", i.id, "version", i.version, "type", i.type, "eventCode", i.eventCode, "latitude", i.lat, "longitude", i.lon,
                    "shortDesc", i.desc, "fullDesc", i.desc, "startTime", utc(i.start),
                    "delayImpact", m("fromTypicalMinutes", i.delay, "fromFreeFlowMinutes", i.delay)));
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        composites.put(key, new Composite(box, lines, (int) Json.num(q.get("width"), 256), (int) Json.num(q.get("height"), 256),
                "night".equalsIgnoreCase(q.get("mapstyle"))));
        return json(200, m("result", m("images", List.of(m("imageKey", key, "imageUrl", base + CSL + "?action=Mobile.CompositeTile.Image&imagekey=" + key)),
                "routes", routeList, "incidents", incs)));
    }

    /** The image of a key: the box in Web-Mercator, route lines, incidents and slowdowns drawn as on the traffic tiles. */
    private Resp compositeImage(String key) {
        Composite c = composites.get(key);
        if (c == null) return json(404, error(404, "Unknown image key " + key));
        BufferedImage img = new BufferedImage(c.width(), c.height(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c.night() ? new Color(40, 44, 52) : new Color(236, 234, 228));
        g.fillRect(0, 0, c.width(), c.height());
        double[] nw = pixel(c.box().lat2(), c.box().lon1(), 1), se = pixel(c.box().lat1(), c.box().lon2(), 1);
        double sx = c.width() / (se[0] - nw[0]), sy = c.height() / (se[1] - nw[1]);
        for (int k = c.lines().size() - 1; k >= 0; k--) {
            g.setColor(k == 0 ? new Color(30, 110, 230) : Color.GRAY);
            g.setStroke(new java.awt.BasicStroke(k == 0 ? 5 : 3));
            double[] last = null;
            for (double[] pt : c.lines().get(k)) {
                double[] px = pixel(pt[0], pt[1], 1);
                if (last != null) g.drawLine((int) ((last[0] - nw[0]) * sx), (int) ((last[1] - nw[1]) * sy), (int) ((px[0] - nw[0]) * sx), (int) ((px[1] - nw[1]) * sy));
                last = px;
            }
        }
        for (Inc i : activeIn(c.box())) {
            double[] px = pixel(i.lat, i.lon, 1);
            g.setColor(i.severity >= 3 ? Color.RED : i.severity == 2 ? Color.ORANGE : Color.YELLOW);
            g.fillOval((int) ((px[0] - nw[0]) * sx) - 6, (int) ((px[1] - nw[1]) * sy) - 6, 12, 12);
        }
        for (Map<String, Object> s : seedIn("slowdowns", c.box())) {
            double[] px = pixel(Json.num(s.get("latitude"), 0), Json.num(s.get("longitude"), 0), 1);
            g.setColor(new Color(128, 0, 0));
            g.fillRect((int) ((px[0] - nw[0]) * sx) - 3, (int) ((px[1] - nw[1]) * sy) - 3, 6, 6);
        }
        g.dispose();
        return image(img, "png");
    }

    /** Traffic quality of the city nearest to center: the active incidents within 25 km lower the index and add delay. */
    private Resp trafficQuality(Req q) {
        double[] at = point(q.get("center"));
        if (at == null) return json(200, error(400, "center required"));
        Map<String, Object> city = null;
        for (Map<String, Object> c : seedIn("cities", null)) {
            if (city == null || km(at[0], at[1], Json.num(c.get("latitude"), 0), Json.num(c.get("longitude"), 0))
                    < km(at[0], at[1], Json.num(city.get("latitude"), 0), Json.num(city.get("longitude"), 0))) city = c;
        }
        if (city == null) return json(200, error(404, "No city"));
        List<Inc> near = activeIn(Area.circle(new double[]{Json.num(city.get("latitude"), 0), Json.num(city.get("longitude"), 0)}, 25));
        int load = 0;
        for (Inc i : near) load += Math.max(1, i.severity) * 10;
        int value = Math.max(0, 100 - load);
        int bucket = value >= 75 ? 1 : value >= 50 ? 2 : value >= 25 ? 3 : 4;
        String[] text = {"", "Light", "Moderate", "Heavy", "Severe"};
        return json(200, m("result", m("delayTime", near.size() * 2.5, "value", value, "bucket", bucket, "text", text[bucket],
                "cityName", city.get("name"), "collectionTime", utc(System.currentTimeMillis()))));
    }

    // ---------------------------------------------------------------------------------------------
    // Classic app: Connected Services XML API (token from Mobile.Device.Auth required)

    private Resp classic(Req q) {
        String action = q.get("action", "").toLowerCase(Locale.US);
        if (q.path.startsWith(CS_TILES) && action.isEmpty()) action = "mobile.tile.traffic";
        switch (action) {
            case "mobile.device.register":
                return json(200, deviceRegister(q));
            case "mobile.device.auth":
                return json(200, deviceAuth(q));
            default:
                break;
        }
        String tokenStatus = csToken(q.get("token"));
        if (tokenStatus != null) return xml("<Jalteren statusId=\"" + tokenStatus + "\"/>");
        switch (action) {
            case "mobile.incidents.box":
            case "mobile.incidents.radius": {
                Area area = incidentArea(q);
                if (area == null) return xml("<Jalteren statusId=\"400\" statusText=\"corner1/corner2 or center/radius required\"/>");
                return xml(incidentsXml(activeIn(area)));
            }
            case "mobile.incidents.get": {
                List<Inc> list = new ArrayList<>();
                for (String id : q.get("incidentid", "").split(",")) {
                    Inc i = id.trim().isEmpty() ? null : incidents.get((long) Json.num(id.trim(), -1));
                    if (i != null) list.add(i);
                }
                return xml(incidentsXml(list));
            }
            case "mobile.incident.report": {
                double[] at = point(q.get("location"));
                if (at == null) return xml("<Jalteren statusId=\"400\" statusText=\"location required\"/>");
                return xml(incidentsXml(Collections.singletonList(report(q, at, deviceOf(q.get("token"))))));
            }
            case "mobile.incident.review":
                return xml(review(q) ? "<Jalteren statusId=\"0\" statusText=\"OK\"/>" : "<Jalteren statusId=\"404\" statusText=\"Incident not found\"/>");
            case "mobile.incident.cancel":
                return xml(cancel(q, deviceOf(q.get("token"))) ? "<Jalteren statusId=\"0\" statusText=\"OK\"/>" : "<Jalteren statusId=\"404\" statusText=\"No such incident of yours\"/>");
            case "mobile.tile.traffic":
                return tile(q.get("quadkey", ""), q, "png");
            case "mobile.camera.box":
            case "mobile.camera.radius":
            case "mobile.camera.data": {
                Area area = q.get("cameraid") != null ? null : q.get("corner1") != null ? Area.box(point(q.get("corner1")), point(q.get("corner2")))
                        : Area.circle(point(q.get("center")), radiusKm(q, "radius"));
                StringBuilder b = new StringBuilder("<Jalteren statusId=\"0\" statusText=\"OK\"><Cameras>");
                for (Map<String, Object> c : seedIn("cameras", area)) {
                    if (q.get("cameraid") != null && !q.get("cameraid").equals(Json.str(c.get("id"), ""))) continue;
                    b.append("<Camera id=\"").append(Json.str(c.get("id"), "")).append("\"><Name>").append(esc(c.get("name")))
                            .append("</Name><License><CopyrightNotice>").append(esc(c.get("copyright"))).append("</CopyrightNotice></License>")
                            .append("<Point latitude=\"").append(c.get("latitude")).append("\" longitude=\"").append(c.get("longitude"))
                            .append("\"/><Status outOfService=\"").append(c.get("outOfService")).append("\"/></Camera>");
                }
                return xml(b.append("</Cameras></Jalteren>").toString());
            }
            case "mobile.community.summary":
                return xml(communityXml());
            case "mobile.route.find":
            case "mobile.route.get":
            case "mobile.route.traveltimes":
                return routeXml(q, action);
            case "mobile.traffic.realtime.box":
                return realtimeXml(q);
            case "mobile.lookup.geo":
                return geocodeXml(q);
            case "mobile.user.update":
                displayNames.put(deviceOf(q.get("token")), q.get("displayname", ""));
                for (Inc i : incidents.values()) if (i.reporterKey.equals(deviceOf(q.get("token")))) i.reporter = q.get("displayname", "");
                return xml("<Jalteren statusId=\"0\" statusText=\"OK\"/>");
            case "mobile.usercontact.set": { // the e-mail of the token's account: the account moves to the new address
                Map<String, Object> acc = accountById((String) deviceTokens.get(q.get("token"))[2]);
                String email = q.get("address", "").toLowerCase(Locale.US);
                if (acc == null || acc.get("email") == null) return xml("<Jalteren statusId=\"300\" statusText=\"UserAuthenticationFailed\"/>");
                if (accounts.containsKey(email) && accounts.get(email) != acc) return xml("<Jalteren statusId=\"302\" statusText=\"EmailAlreadyInUse\"/>");
                accounts.values().remove(acc);
                accounts.put(email, acc);
                acc.put("email", email);
                return xml("<Jalteren statusId=\"0\" statusText=\"OK\"/>");
            }
            case "mobile.user.summary": {
                String me = deviceOf(q.get("token"));
                int submissions = 0, rank = 0;
                List<Object[]> ranked = ranking();
                for (int k = 0; k < ranked.size(); k++) {
                    if (ranked.get(k)[0].equals(me)) {
                        submissions = (Integer) ranked.get(k)[1];
                        rank = k + 1;
                    }
                }
                return xml("<Jalteren statusId=\"0\" statusText=\"OK\">" + contributorXml("Incidents", me, submissions, rank, "Anonymous") + "</Jalteren>");
            }
            case "mobile.contributors.top": {
                List<Object[]> ranked = ranking();
                int from = (int) Json.num(q.get("startrank"), 0), count = (int) Json.num(q.get("count"), 25);
                StringBuilder b = new StringBuilder("<Jalteren statusId=\"0\" statusText=\"OK\"><Contributors>");
                for (int k = Math.max(0, from); k < Math.min(ranked.size(), from + count); k++) {
                    b.append(contributorXml("Contributor", (String) ranked.get(k)[0], (Integer) ranked.get(k)[1], k + 1, "Community member"));
                }
                return xml(b.append("</Contributors></Jalteren>").toString());
            }
            case "mobile.send.phs":
                received.add(m("action", action, "phs", q.get("phsx")));
                return xml("<Jalteren statusId=\"0\" statusText=\"OK\"/>");
            default:
                return xml("<Jalteren statusId=\"400\" statusText=\"Unsupported action: " + esc(q.get("action", "")) + "\"/>");
        }
    }

    private String deviceOf(String token) {
        Object[] t = token == null ? null : deviceTokens.get(token);
        return t == null ? null : (String) t[0];
    }

    /** Reporters ranked by the number of incidents they reported: {key, count}. */
    private List<Object[]> ranking() {
        Map<String, Integer> counts = new HashMap<>();
        for (Inc i : incidents.values()) if (!i.reporterKey.isEmpty() && !"Jalteren".equals(i.source)) counts.merge(i.reporterKey, 1, Integer::sum);
        List<Object[]> out = new ArrayList<>();
        counts.forEach((k, n) -> out.add(new Object[]{k, n}));
        out.sort((a, b) -> (Integer) b[1] - (Integer) a[1] != 0 ? (Integer) b[1] - (Integer) a[1] : ((String) a[0]).compareTo((String) b[0]));
        return out;
    }

    /** The app's leaderboard of reporters: the top, those around the signed-in user, the user; registered users only. */
    private Resp leaderboard(Req q) {
        String me = user(q);
        Map<String, Object> acc = accountById(me);
        if (acc == null || acc.get("email") == null && acc.get("providerName") == null) {
            return json(403, error(403, "Sign in to join the community leaderboard."));
        }
        List<Object[]> ranked = ranking();
        int mine = ranked.size();
        for (int k = 0; k < ranked.size(); k++) if (ranked.get(k)[0].equals(me)) mine = k;
        List<Object> top = new ArrayList<>(), around = new ArrayList<>();
        for (int k = 0; k < Math.min(ranked.size(), 25); k++) top.add(communityProfile((String) ranked.get(k)[0], k + 1));
        for (int k = Math.max(0, mine - 2); k < Math.min(ranked.size(), mine + 3); k++) around.add(communityProfile((String) ranked.get(k)[0], k + 1));
        Map<String, Integer> all = new TreeMap<>();
        for (Inc i : incidents.values()) if (!i.reporterKey.isEmpty() && !"Jalteren".equals(i.source)) all.merge(String.valueOf(i.type), 1, Integer::sum);
        return json(200, m("countByRules", all, "top", top, "surroundedBy", around, "me", communityProfile(me, mine + 1)));
    }

    /** A reporter's community profile: name, avatar, reports by type; score: the number of reports. */
    private Map<String, Object> communityProfile(String key, int rank) {
        Map<Integer, Integer> byType = new TreeMap<>();
        int score = 0;
        for (Inc i : incidents.values()) {
            if (i.reporterKey.equals(key) && !"Jalteren".equals(i.source)) {
                byType.merge(i.type, 1, Integer::sum);
                score++;
            }
        }
        List<Object> activities = new ArrayList<>();
        byType.forEach((type, n) -> activities.add(m("type", type, "count", n)));
        return m("userInfo", m("userId", key, "userName", displayNames.getOrDefault(key, ""), "avatarId", avatars.getOrDefault(key, ""),
                "activities", activities), "userScore", m("rank", score == 0 ? 0 : rank, "score", score));
    }

    /** The signed-in user's community name and avatar. */
    private Resp communityProfileSave(Req q) {
        String me = user(q);
        if (me == null) return tokenError(q);
        displayNames.put(me, q.get("displayname", ""));
        avatars.put(me, q.get("avatarid", ""));
        for (Inc i : incidents.values()) if (i.reporterKey.equals(me)) i.reporter = q.get("displayname", "");
        return json(200, communityProfile(me, 0));
    }

    /** The avatar service: its configuration (seed "avatarConfig") and each avatar, a disc of its colour at the size asked for. */
    private Resp avatar(String path) {
        Map<String, Object> config = Json.obj(seed.get("avatarConfig"));
        if (path.equals("config.json")) return json(200, config);
        String[] parts = path.split("/"); // density/size/resourceId.png
        if (parts.length != 3 || !parts[2].endsWith(".png")) return json(404, error(404, "No such avatar: " + path));
        String color = null;
        for (Object o : Json.list(config.get("avatars"))) {
            Map<String, Object> a = Json.obj(o);
            if (parts[2].equals(Json.str(a.get("resourceId"), "") + ".png")) color = Json.str(Json.obj(config.get("primary_colors")).get(Json.str(a.get("primary_color"), "")), null);
        }
        if (color == null) return json(404, error(404, "No such avatar: " + path));
        int size = Map.of("s", 48, "m", 96, "l", 144, "xl", 192).getOrDefault(parts[1], 96);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.decode(color));
        g.fillOval(0, 0, size, size);
        g.dispose();
        return image(img, "png");
    }

    /** A contributor; one who has set no name shows as unnamed (the user's own summary says "Anonymous"). */
    private String contributorXml(String element, String key, int submissions, int rank, String unnamed) {
        return "<" + element + " displayName=\"" + esc(displayNames.getOrDefault(key, unnamed)) + "\" trustLevel=\""
                + (submissions >= 5 ? 2 : 1) + "\" submissions=\"" + submissions + "\" ranking=\"" + rank + "\"/>";
    }

    /** null when the CS token is valid, else the status id: 42 rejected (missing/unknown), 43 expired. */
    private String csToken(String token) {
        Object[] t = token == null ? null : deviceTokens.get(token);
        if (t == null) return "42\" statusText=\"BadTokenId";
        return (Long) t[1] < System.currentTimeMillis() ? "43\" statusText=\"TokenExpired" : null;
    }

    private static String incidentsXml(List<Inc> list) {
        StringBuilder b = new StringBuilder("<Jalteren statusId=\"0\" statusText=\"OK\"><Incidents>");
        for (Inc i : list) b.append(incidentXml(i));
        return b.append("</Incidents></Jalteren>").toString();
    }

    /** Users around: registered devices and accounts; incidents: the active ones. */
    private String communityXml() {
        return "<Jalteren statusId=\"0\" statusText=\"OK\"><CommunitySummary><UserCount>" + (devices.size() + accounts.size())
                + "</UserCount><IncidentCount>" + activeIn(null).size() + "</IncidentCount></CommunitySummary></Jalteren>";
    }

    /** SDK travel times of a known route, with the cameras along it (getCameras reads those). */
    private Resp travelTimesJson(Req q) {
        List<double[]> legs = routes.get(q.get("routeid", ""));
        if (legs == null) return json(200, m("Jalteren", m("statusId", 404, "statusText", "Route not found")));
        RouteCalc r = new RouteCalc(legs);
        List<Object> times = new ArrayList<>();
        for (long t : departures(q)) {
            int min = r.minutesAt(t);
            times.add(m("departureTime", utc(t), "arrivalTime", utc(t + min * 60000L), "travelTimeMinutes", min,
                    "abnormalityMinutes", Math.max(0, min - (int) Math.round(r.freeMin)),
                    "averageSpeed", min == 0 ? 0 : Math.round(r.lengthKm / 1.609344 / min * 60), "routeHasClosures", false, "routeRestricted", false));
        }
        double[] a = legs.get(0), b = legs.get(legs.size() - 1);
        return json(200, m("Jalteren", m("statusId", 0, "statusText", "OK",
                "Trip", m("Origin", m("latitude", a[0], "longitude", a[1]), "Destination", m("latitude", b[0], "longitude", b[1]),
                        "Route", m("id", q.get("routeid"), "uncongestedTravelTimeMinutes", (int) Math.round(r.freeMin),
                                "TravelTimes", m("TravelTime", times))),
                "Cameras", m("Camera", r.cameras()))));
    }

    /** Classic routes: Route.Find/Get with points and incidents; TravelTimes for a known route. */
    private Resp routeXml(Req q, String action) {
        List<double[]> wps = waypoints(q);
        if (wps == null) return xml("<Jalteren statusId=\"400\" statusText=\"wp_1 and wp_2 (or a known RouteId) required\"/>");
        boolean metric = "1".equals(q.get("units"));
        List<RouteCalc> calcs = action.endsWith("find") ? routesFor(wps, (int) Json.num(q.get("maxalternates"), 0))
                : Collections.singletonList(new RouteCalc(wps));
        StringBuilder b = new StringBuilder("<Jalteren statusId=\"0\" statusText=\"OK\"><Trip>");
        for (RouteCalc r : calcs) {
            if (!action.endsWith("traveltimes")) routes.put(String.valueOf(r.id), r.legs);
            String id = action.endsWith("traveltimes") ? q.get("routeid") : String.valueOf(r.id);
            int now = r.minutesAt(System.currentTimeMillis());
            b.append("<Route id=\"").append(id).append("\" routeQuality=\"").append(r.quality()).append("\" travelTimeMinutes=\"").append(now)
                    .append("\" uncongestedTravelTimeMinutes=\"").append(Math.round(r.freeMin)).append("\" totalDistance=\"")
                    .append(Math.round((metric ? r.lengthKm : r.lengthKm / 1.609344) * 100) / 100.0).append("\">")
                    .append("<Summary><Text>").append(r == calcs.get(0) ? "Fastest route" : "Alternate route").append("</Text></Summary><Points>");
            for (int k = 0; k < r.pts.size(); k++) {
                b.append("<Point sequence=\"").append(k).append("\" latitude=\"").append(Math.round(r.pts.get(k)[0] * 1e5) / 1e5)
                        .append("\" longitude=\"").append(Math.round(r.pts.get(k)[1] * 1e5) / 1e5).append("\"/>");
            }
            b.append("</Points><Incidents>");
            for (Inc i : r.incs) b.append(incidentXml(i));
            b.append("</Incidents><TravelTimes>");
            for (long t : departures(q)) {
                int min = r.minutesAt(t);
                b.append("<TravelTime departureTime=\"").append(utc(t)).append("\" travelTimeMinutes=\"").append(min)
                        .append("\" abnormalityMinutes=\"").append(Math.max(0, min - Math.round(r.freeMin))).append("\" averageSpeed=\"")
                        .append(min == 0 ? 0 : Math.round(r.lengthKm / 1.609344 / min * 60)).append("\" routeHasClosures=\"false\" routeRestricted=\"false\"/>");
            }
            b.append("</TravelTimes></Route>");
        }
        return xml(b.append("</Trip></Jalteren>").toString());
    }

    /** Road speeds in a box: slowdowns and active incidents as slowed segments. */
    private Resp realtimeXml(Req q) {
        Area area = Area.box(point(q.get("corner1")), point(q.get("corner2")));
        if (area == null) return xml("<Jalteren statusId=\"400\" statusText=\"corner1/corner2 required\"/>");
        StringBuilder b = new StringBuilder("<Jalteren statusId=\"0\" statusText=\"OK\"><RoadSpeedResultSet><RoadSpeedResults>");
        for (Map<String, Object> s : seedIn("slowdowns", area)) {
            int before = (int) Json.num(s.get("speedBefore"), 0), at = (int) Json.num(s.get("speedAt"), 0);
            b.append(tmcXml(Json.str(s.get("segment"), ""), at, before, 1.0));
        }
        for (Inc i : activeIn(area)) {
            b.append(tmcXml("INC" + i.id, Math.max(5, 55 - 15 * i.severity), 55, 1.0 + i.delay));
        }
        return xml(b.append("</RoadSpeedResults></RoadSpeedResultSet></Jalteren>").toString());
    }

    /**
     * Geocoding over the places the server holds (gas stations, parking lots, cities, the places that the business
     * search finds): "lat,lon" finds the nearest within 1 km, a text the places whose name or address holds all its words.
     */
    private Resp geocodeXml(Req q) {
        String input = q.get("geocodeinput", "").trim();
        if (input.isEmpty()) return xml("<Jalteren statusId=\"400\" statusText=\"geocodeinput required\"/>");
        double[] at = input.matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+") ? point(input) : null;
        List<Object[]> found = new ArrayList<>(); // {distance or 0, place, address}
        for (String kind : new String[]{"gasStations", "parkingLots", "cities", "places"}) {
            for (Map<String, Object> s : seedIn(kind, null)) {
                String street = Json.str(s.get("street"), ""), city = Json.str(s.get("city"), Json.str(s.get("name"), ""));
                String zip = Json.str(s.get("zipCode"), Json.str(s.get("postal"), ""));
                String address = kind.equals("places") ? placeAddress(s)
                        : (street.isEmpty() ? "" : street + ", ") + city + (s.get("state") == null ? "" : ", " + s.get("state") + " " + zip);
                double lat = Json.num(s.get("latitude"), 0), lon = Json.num(s.get("longitude"), 0);
                if (at != null) {
                    double d = km(at[0], at[1], lat, lon);
                    if (d <= 1) found.add(new Object[]{d, s, address});
                    continue;
                }
                String hay = (Json.str(s.get("name"), "") + " " + address).toLowerCase(Locale.US);
                boolean all = true;
                for (String word : input.toLowerCase(Locale.US).split("[\\s,]+")) all &= hay.contains(word);
                if (all) found.add(new Object[]{0.0, s, address});
            }
        }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        StringBuilder b = new StringBuilder("<Jalteren statusId=\"0\" statusText=\"OK\"><Locations>");
        for (Object[] f : found) {
            Map<String, Object> s = Json.obj(f[1]);
            b.append("<Location name=\"").append(esc(Json.str(s.get("name"), ""))).append("\" address=\"").append(esc(f[2]))
                    .append("\" latitude=\"").append(s.get("latitude")).append("\" longitude=\"").append(s.get("longitude")).append("\"/>");
        }
        return xml(b.append("</Locations></Jalteren>").toString());
    }

    private static String tmcXml(String code, int speed, int average, double minutes) {
        return "<TMC code=\"" + esc(code) + "\" speed=\"" + speed + "\" average=\"" + average + "\" delta=\"" + (speed - average)
                + "\" score=\"30\" travelTimeMinutes=\"" + minutes + "\" congestionLevel=\"" + (speed < average / 2 ? 2 : speed < average ? 1 : 0) + "\"/>";
    }

    // ---------------------------------------------------------------------------------------------
    // Classic app: MOSI JSON API ({"StatusId", "StatusText", "result"})

    private Resp classicMosi(Req q, String api) {
        String token = q.get("authtoken");
        if (token != null) {
            String status = csToken(token);
            if (status != null) {
                return json(200, m("StatusId", Integer.parseInt(status.substring(0, 2)), "StatusText", status.substring(status.lastIndexOf('"') + 1)));
            }
        }
        switch (api) {
            case "GetCamerasInBox":
            case "GetCamerasInRadius": {
                Area area = api.endsWith("Box")
                        ? Area.box(new double[]{Json.num(q.get("startlatitude"), 0), Json.num(q.get("startlongitude"), 0)},
                        new double[]{Json.num(q.get("endlatitude"), 0), Json.num(q.get("endlongitude"), 0)})
                        : Area.circle(new double[]{Json.num(q.get("latitude"), 0), Json.num(q.get("longitude"), 0)},
                        Json.num(q.get("radius"), 5) * 1.609344);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : seedIn("cameras", area)) {
                    out.add(m("Id", c.get("id"), "Name", c.get("name"), "Status", m("OutOfService", c.get("outOfService")),
                            "License", m("CopyrightNotice", c.get("copyright")),
                            "Point", m("Latitude", c.get("latitude"), "Longitude", c.get("longitude"))));
                }
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", out));
            }
            case "GetCameraImage":
                return cameraImage(q.get("cameraid", ""), (int) Json.num(q.get("desiredwidth"), 320), (int) Json.num(q.get("desiredheight"), 240));
            case "GetTrafficQuality": {
                double lat = Json.num(q.get("latitude"), 0), lon = Json.num(q.get("longitude"), 0);
                Map<String, Object> city = null;
                for (Map<String, Object> c : seedIn("cities", null)) {
                    if (city == null || km(lat, lon, Json.num(c.get("latitude"), 0), Json.num(c.get("longitude"), 0))
                            < km(lat, lon, Json.num(city.get("latitude"), 0), Json.num(city.get("longitude"), 0))) city = c;
                }
                if (city == null) return json(200, m("StatusId", 404, "StatusText", "No city"));
                int load = 0;
                for (Inc i : activeIn(Area.circle(new double[]{Json.num(city.get("latitude"), 0), Json.num(city.get("longitude"), 0)}, 8))) {
                    load += Math.max(1, i.severity) * 10;
                }
                int value = Math.max(0, 100 - load);
                int bucket = value >= 75 ? 1 : value >= 50 ? 2 : value >= 25 ? 3 : 4;
                String[] text = {"", "Light", "Moderate", "Heavy", "Severe"};
                return json(200, m("StatusId", 0, "StatusText", "OK", "result",
                        m("TrafficQualityValue", value, "TrafficQualityText", text[bucket], "CityName", city.get("name"), "TrafficQualityBucket", bucket)));
            }
            case "GetIVRSettings":
                return ivrSettings(q);
            case "GetAlerts":
            case "CreateAlert":
            case "UpdateAlert":
            case "DeleteAlert":
            case "EnableAlerts":
                return alerts(q, api);
            case "GetCustomRoutes":
            case "CreateCustomRoute":
            case "UpdateCustomRoute":
            case "DeleteCustomRoutes":
                return customRoutes(q, api);
            case "GetAnnouncements":
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", Json.list(seed.get("announcements"))));
            case "RegisterPushToken": { // the device's push ids, kept in the upload log
                String device = deviceOf(q.get("authtoken"));
                if (device == null) return json(200, m("StatusId", 42, "StatusText", "BadTokenId"));
                received.add(m("path", api, "device", device, "pushtoken", q.get("pushtoken"), "registrationId", q.get("registrationid")));
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", m("Token", q.get("pushtoken"))));
            }
            default:
                return json(200, m("StatusId", 400, "StatusText", "Unsupported API: " + api));
        }
    }

    /** The nearest seed city within 50 km of latitude/longitude; null when none. */
    private Map<String, Object> nearestCity(Req q) {
        double lat = Json.num(q.get("latitude"), 0), lon = Json.num(q.get("longitude"), 0);
        Map<String, Object> city = null;
        for (Map<String, Object> c : seedIn("cities", Area.circle(new double[]{lat, lon}, 50))) {
            if (city == null || km(lat, lon, Json.num(c.get("latitude"), 0), Json.num(c.get("longitude"), 0))
                    < km(lat, lon, Json.num(city.get("latitude"), 0), Json.num(city.get("longitude"), 0))) city = c;
        }
        return city;
    }

    /** The traffic phone line of the city the device is in; off where the city has none. */
    private Resp ivrSettings(Req q) {
        Map<String, Object> city = nearestCity(q);
        Map<String, Object> ivr = Json.obj(city == null ? null : city.get("ivr"));
        if (ivr.isEmpty()) return json(200, m("StatusId", 0, "StatusText", "OK", "result", m("ivrPhone", m("IsEnabled", false))));
        return json(200, m("StatusId", 0, "StatusText", "OK", "result", m("ivrPhone", m("IsEnabled", true,
                "IVRPhoneNumber", ivr.get("phone"), "IVRBanner", ivr.get("banner"), "IVRDescription", ivr.get("description"),
                "IVRHeader", ivr.get("header"), "IVRPrice", ivr.get("price"), "IVRCurrency", ivr.get("currency")))));
    }

    /** Pre-trip alerts of the device: kept with the fields the app sends (AlertName, Enabled, CustomRouteId, days...). */
    private Resp alerts(Req q, String api) {
        String device = deviceOf(q.get("authtoken"));
        if (device == null) return json(200, m("StatusId", 42, "StatusText", "BadTokenId"));
        Map<String, Map<String, Object>> mine = alerts.computeIfAbsent(device, k -> new LinkedHashMap<>());
        switch (api) {
            case "CreateAlert":
            case "UpdateAlert": {
                String id = api.equals("CreateAlert") ? String.valueOf(ids.incrementAndGet()) : q.get("alertid", "");
                if (!mine.containsKey(id) && api.equals("UpdateAlert")) return json(200, m("StatusId", 404, "StatusText", "No alert " + id));
                if (customRoute(device, q.get("customrouteid")) == null) {
                    return json(200, m("StatusId", 404, "StatusText", "No custom route " + q.get("customrouteid")));
                }
                Map<String, Object> a = m("AlertId", id, "AlertName", q.get("alertname", ""), "Enabled", Boolean.parseBoolean(q.get("enabled", "true")),
                        "CustomRouteId", q.get("customrouteid"), "TimeZoneId", (int) Json.num(q.get("timezoneid"), 0),
                        "NotificationInterval", (int) Json.num(q.get("notificationinterval"), 0), "TravelTime", (int) Json.num(q.get("traveltime"), 0),
                        "TimeZoneUtcOffset", (int) Json.num(q.get("timezoneutcoffset"), 0));
                for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
                    a.put(day, q.get(day, ""));
                }
                mine.put(id, a);
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", a));
            }
            case "DeleteAlert": {
                Map<String, Object> gone = mine.remove(q.get("alertid", ""));
                return gone == null ? json(200, m("StatusId", 404, "StatusText", "No alert " + q.get("alertid")))
                        : json(200, m("StatusId", 0, "StatusText", "OK", "result", gone));
            }
            case "EnableAlerts":
                for (Map<String, Object> a : mine.values()) a.put("Enabled", Boolean.parseBoolean(q.get("enabled", "true")));
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", new ArrayList<>(mine.values())));
            default:
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", new ArrayList<>(mine.values())));
        }
    }

    private Map<String, Object> customRoute(String device, String id) {
        return customRoutes.getOrDefault(device, Map.of()).get(id);
    }

    /** Custom routes of the device: the posted route (Name, RouteId, Start, Destination, Waypoints) under a CustomRouteId. */
    private Resp customRoutes(Req q, String api) {
        String device = deviceOf(q.get("authtoken"));
        if (device == null) return json(200, m("StatusId", 42, "StatusText", "BadTokenId"));
        Map<String, Map<String, Object>> mine = customRoutes.computeIfAbsent(device, k -> new LinkedHashMap<>());
        switch (api) {
            case "CreateCustomRoute":
            case "UpdateCustomRoute": {
                String id = api.startsWith("Create") ? String.valueOf(ids.incrementAndGet()) : q.get("customrouteid", "");
                if (!mine.containsKey(id) && api.startsWith("Update")) return json(200, m("StatusId", 404, "StatusText", "No custom route " + id));
                Map<String, Object> route = Json.obj(q.body == null || q.body.isBlank() ? null : Json.parse(q.body));
                if (Json.obj(route.get("Start")).isEmpty() || Json.obj(route.get("Destination")).isEmpty()) {
                    return json(200, m("StatusId", 400, "StatusText", "Start and Destination required"));
                }
                route.put("CustomRouteId", Long.parseLong(id));
                route.put("LastModifiedTimeStamp", utc(System.currentTimeMillis()));
                mine.put(id, route);
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", route));
            }
            case "DeleteCustomRoutes": {
                List<Object> deleted = new ArrayList<>();
                for (String id : q.get("customrouteids", "").split(",")) {
                    if (mine.remove(id.trim()) == null) continue;
                    deleted.add(Long.parseLong(id.trim()));
                    alerts.getOrDefault(device, new HashMap<>()).values().removeIf(a -> id.trim().equals(a.get("CustomRouteId")));
                }
                return deleted.isEmpty() ? json(200, m("StatusId", 404, "StatusText", "No such custom route"))
                        : json(200, m("StatusId", 0, "StatusText", "OK", "result", deleted));
            }
            default: {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> r : mine.values()) {
                    Map<String, Object> copy = new LinkedHashMap<>(r);
                    if ("alerts".equalsIgnoreCase(q.get("outputfields"))) {
                        List<Object> own = new ArrayList<>();
                        for (Map<String, Object> a : alerts.getOrDefault(device, Map.of()).values()) {
                            if (String.valueOf(r.get("CustomRouteId")).equals(a.get("CustomRouteId"))) own.add(a);
                        }
                        copy.put("Alerts", own);
                    }
                    out.add(copy);
                }
                return json(200, m("StatusId", 0, "StatusText", "OK", "result", out));
            }
        }
    }
}
