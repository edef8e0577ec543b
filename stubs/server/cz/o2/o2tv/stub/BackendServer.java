/*
 * Stand-in for the app's backend servers: setup/config, the "unity" content API, the "nangu"
 * platform API, OAuth sign-in, the OTT mediator, programme tips, translations, images and a small
 * HLS test stream. Test code only: one JDK HTTP server on 127.0.0.1, written from the app's own
 * request and response classes, serving the data file stubs/server/backend-data.json. Sign-in only
 * checks the data file's users; payments and VAS orders stay unpaid unless a test's own call sets
 * otherwise.
 */
package cz.o2.o2tv.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * At construction it reads the data file, puts the server's base address in place of {base}, and
 * load() expands each channel's daily schedule into programmes for every day from seven days back
 * to eight ahead, each with an id built from its epoch day, channel position and slot. Every
 * request is parsed into a Req and routed while holding the server's own lock, so handlers never
 * run at the same time as each other or as the synchronized test hooks. Handlers throw Fail to
 * answer with a status and a JSON error body; a bad number gives 400 and any other runtime error
 * 500. Access tokens from the OAuth grants map to users, whose changes stay in memory and are
 * never written back to the file.
 */
public final class BackendServer {
    private static final long MIN = 60_000L, DAY = 1440 * MIN;
    private static final List<String> AUDIENCES = Arrays.asList("NOT_RATED", "OVER_12", "OVER_15", "OVER_18", "INDECENT");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] KEY = "0123456789abcdef".getBytes(UTF_8);

    private final HttpServer http;
    private final String base;
    private final JsonObject data;
    private final long loadedAt = System.currentTimeMillis();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final List<P> programs = new ArrayList<>();
    private final Map<Long, P> programById = new HashMap<>();
    private final Map<Integer, JsonObject> movies = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>(), refreshTokens = new HashMap<>(), remoteTokens = new HashMap<>();
    private final Set<String> chosenServices = new HashSet<>();
    private int seq = 5000;
    private boolean paymentSucceeds, vasSucceeds;

    /** A generated programme: its JSON (the app's Program) and what the filters look at. */
    private static final class P {
        final JsonObject j = new JsonObject();
        String ch, show, type, genre, text, ep;
        int season;
        long id, start, end;
        boolean tip;
        /** The other dimensions of the same programme (its detail's subchannels). */
        final List<P> dims = new ArrayList<>();
    }

    private static final class Dev {
        String name, ip;
        long login;
        boolean streaming;
    }

    /** A data-file user and the state the app changes. */
    private static final class User {
        final JsonObject d;
        final int n;
        String parentalPin, purchasePin, prefs, listing, playback;
        boolean vas;
        final Map<String, Dev> devices = new LinkedHashMap<>();
        final Map<Integer, Long> recordings = new LinkedHashMap<>();
        final Map<String, double[]> visited = new LinkedHashMap<>();
        final Map<Integer, Long> purchased = new LinkedHashMap<>();
        final Set<String> locked = new LinkedHashSet<>();

        User(JsonObject d, int n) {
            this.d = d;
            this.n = n;
        }

        String s(String k) {
            return str(d, k);
        }

        int i(String k) {
            return d.get(k).getAsInt();
        }
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, List<String>> q = new HashMap<>();
        String body = "";

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath().substring(1);
            parse(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[8192];
            for (int k; (k = in.read(b)) > 0; ) o.write(b, 0, k);
            body = new String(o.toByteArray(), UTF_8);
            String type = h("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
        }

        private void parse(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        String p(String k) {
            List<String> v = q.get(k);
            return v == null ? null : v.get(0);
        }

        /** A parameter the call cannot do without; missing gives 400. */
        String need(String k) {
            String v = p(k);
            if (v == null || v.isEmpty()) throw fail(400, "parameter.missing", "Missing parameter " + k);
            return v;
        }

        List<String> all(String k) {
            List<String> v = q.get(k);
            return v == null ? Collections.<String>emptyList() : v;
        }

        String h(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        void post() {
            if (!"POST".equals(ex.getRequestMethod())) throw fail(405, "method.not-allowed", "POST expected");
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/backend-data.json"))), UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        load();
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendServer listening on " + s.baseUrl());
    }

    // Test hooks and state a test checks.

    /** The next payment succeeds (once); otherwise every payment answers unpaid. */
    public synchronized void setNextPaymentSucceeds(boolean succeeds) {
        paymentSucceeds = succeeds;
    }

    /** VAS orders answer ordered while set; otherwise "not ordered". */
    public synchronized void setVasOrderSucceeds(boolean succeeds) {
        vasSucceeds = succeeds;
    }

    /** The minimum app version code the setup config asks for. */
    public synchronized void setMinSupportedVersion(int versionCode) {
        data.getAsJsonObject("config").getAsJsonObject("updateConfig").getAsJsonObject("android").addProperty("minSupportedVersion", versionCode);
    }

    /** EPG ids of the user's recordings, in the order they were added. */
    public synchronized List<Long> recordings(String user) {
        return new ArrayList<>(users.get(user).recordings.values());
    }

    public synchronized Set<String> lockedChannels(String user) {
        return new LinkedHashSet<>(users.get(user).locked);
    }

    /** Device id to name. */
    public synchronized Map<String, String> deviceNames(String user) {
        Map<String, String> m = new LinkedHashMap<>();
        users.get(user).devices.forEach((k, v) -> m.put(k, v.name));
        return m;
    }

    /** "EPG:id", "VOD:id" or "NPVR:id" to the saved position in seconds. */
    public synchronized Map<String, Double> watchPositions(String user) {
        Map<String, Double> m = new LinkedHashMap<>();
        users.get(user).visited.forEach((k, v) -> m.put(k, v[0]));
        return m;
    }

    public synchronized String parentalPin(String user) {
        return users.get(user).parentalPin;
    }

    public synchronized String purchasePin(String user) {
        return users.get(user).purchasePin;
    }

    /** The stored channel groups preference, as the JSON the app saved. */
    public synchronized String channelGroups(String user) {
        return users.get(user).prefs;
    }

    public synchronized Set<Integer> purchasedMovies(String user) {
        return new LinkedHashSet<>(users.get(user).purchased.keySet());
    }

    public synchronized boolean vasOrdered(String user) {
        return users.get(user).vas;
    }

    // Loading.

    private void load() {
        LocalDate today = LocalDate.now();
        JsonObject shows = data.getAsJsonObject("shows");
        int ci = 0;
        for (JsonElement ce : data.getAsJsonArray("channels")) {
            JsonObject c = ce.getAsJsonObject();
            String k = str(c, "channelKey"), logo = "images/ch/" + k + ".png";
            int n = c.get("number").getAsInt();
            boolean npvr = bool(c, "npvr"), ts = bool(c, "timeShift");
            ci++;
            channels.put(k, obj("channelKey", k, "name", str(c, "name"), "weight", n, "npvr", npvr, "o2tv", bool(c, "o2tv"),
                    "defaultGroup", true, "live", true, "npvrForStartedProgram", npvr, "npvrForEndedProgram", npvr,
                    "storedMediaDuration", ts ? 7 * DAY : 0, "epgStartOverlap", 0, "epgEndOverlap", 0,
                    "keyForCache", String.format("%03d", n), "logoUrl", logo, "images", obj("coloredIcon", obj("url", logo),
                            "negativeColoredIcon", obj("url", logo), "blackWhiteIcon", obj("url", logo))));
            JsonArray sch = c.getAsJsonArray("schedule");
            for (int d = -7; d <= 8; d++) {
                LocalDate day = today.plusDays(d);
                long day0 = millis(day);
                Map<String, Integer> seen = new HashMap<>();
                for (int i = 0; i < sch.size(); i++) {
                    String sid = sch.get(i).getAsJsonArray().get(1).getAsString();
                    long start = day0 + sch.get(i).getAsJsonArray().get(0).getAsLong() * MIN;
                    long end = (i + 1 < sch.size() ? day0 : millis(day.plusDays(1))) + sch.get((i + 1) % sch.size()).getAsJsonArray().get(0).getAsLong() * MIN;
                    P p = program(k, npvr, ts, sid, shows.getAsJsonObject(sid), day.toEpochDay() * 10000 + ci * 100 + i, start, end,
                            (int) day.toEpochDay() * 3 + seen.merge(sid, 1, Integer::sum));
                    programs.add(p);
                    programById.put(p.id, p);
                }
            }
        }
        programs.sort(Comparator.comparingLong(p -> p.start));
        for (JsonElement g : data.getAsJsonArray("dimensions")) {
            List<P> l = new ArrayList<>();
            for (JsonElement e : g.getAsJsonArray()) l.add(programById.get(epgId(e.getAsJsonArray())));
            for (P x : l) {
                x.j.addProperty("multi", true);
                for (P o : l) if (o != x) x.dims.add(o);
            }
        }
        for (JsonElement m : data.getAsJsonArray("movies")) movies.put(m.getAsJsonObject().get("entityId").getAsInt(), m.getAsJsonObject());
        int n = 0;
        for (JsonElement ue : data.getAsJsonArray("users")) {
            JsonObject d = ue.getAsJsonObject();
            User u = new User(d, ++n);
            users.put(u.s("username"), u);
            u.parentalPin = u.s("parentalPin");
            u.purchasePin = u.s("purchasePin");
            u.listing = u.playback = u.s("audience");
            u.prefs = d.get("channelGroups").toString();
            for (JsonElement e : d.getAsJsonArray("devices")) {
                JsonObject o = e.getAsJsonObject();
                Dev v = new Dev();
                v.name = str(o, "name");
                v.ip = str(o, "ip");
                v.login = loadedAt + o.get("lastLogin").getAsLong() * MIN;
                v.streaming = bool(o, "streaming");
                u.devices.put(str(o, "id"), v);
            }
            for (JsonElement e : d.getAsJsonArray("recordings")) u.recordings.put(++seq, epgId(e.getAsJsonArray()));
            for (JsonElement e : d.getAsJsonArray("history")) {
                JsonObject h = e.getAsJsonObject();
                String t = str(h, "t");
                long id = t.equals("VOD") ? h.get("id").getAsLong() : epgId(h.getAsJsonArray("at"));
                u.visited.put(t + ":" + id, new double[]{h.get("pos").getAsDouble(), loadedAt + h.get("min").getAsLong() * MIN});
            }
            for (JsonElement e : d.getAsJsonArray("purchased")) {
                u.purchased.put(e.getAsJsonArray().get(0).getAsInt(), loadedAt + e.getAsJsonArray().get(1).getAsLong() * 60 * MIN);
            }
            for (JsonElement e : d.getAsJsonArray("locked")) u.locked.add(e.getAsString());
        }
    }

    private P program(String ch, boolean npvr, boolean ts, String sid, JsonObject s, long id, long start, long end, int n) {
        P p = new P();
        String name = str(s, "name"), desc = str(s, "desc"), pic = "images/p/" + sid + ".png", ep = "";
        p.id = id;
        p.ch = ch;
        p.show = sid;
        p.start = start;
        p.end = end;
        p.type = str(s, "type");
        p.genre = str(s, "genre");
        p.tip = bool(s, "tip");
        JsonObject j = p.j;
        for (Map.Entry<String, JsonElement> e : obj("epgId", id, "channelKey", ch, "start", start, "end", end, "name", name,
                "npvr", npvr, "timeShift", ts, "availableTo", ts ? end + 7 * DAY : end, "multi", false, "shortDescription", desc,
                "longDescription", desc, "picture", pic, "origName", name, "contentType", p.type,
                "images", arr(obj("cover", pic, "coverMini", pic, "landMini", pic, "name", name, "land", pic)),
                "genreInfo", obj("genres", arr(obj("name", p.genre)))).entrySet()) j.add(e.getKey(), e.getValue());
        if (s.has("rating")) j.add("ratings", obj("imdbRating", s.get("rating")));
        if (s.has("country")) j.add("origin", obj("country", obj("name", str(s, "country")), "year", s.get("year")));
        if (s.has("directors")) j.add("castAndCrew", obj("directors", names(s.getAsJsonArray("directors")), "cast", names(s.getAsJsonArray("cast"))));
        JsonArray ser = s.getAsJsonArray("series");
        if (ser != null) {
            int total = 0;
            for (JsonElement e : ser) total += e.getAsJsonArray().size();
            int e = Math.floorMod(n, total);
            while (e >= ser.get(p.season).getAsJsonArray().size()) e -= ser.get(p.season++).getAsJsonArray().size();
            ep = ser.get(p.season).getAsJsonArray().get(e).getAsString();
            j.add("seriesInfo", obj("seriesName", name, "seasonNumber", ++p.season, "episodeNumber", e + 1, "episodeName", ep));
        }
        p.ep = p.season + "/" + ep;
        p.text = norm(name + " " + ep + " " + desc);
        return p;
    }

    private long epgId(JsonArray at) {
        int ci = new ArrayList<>(channels.keySet()).indexOf(at.get(0).getAsString()) + 1;
        return LocalDate.now().plusDays(at.get(1).getAsInt()).toEpochDay() * 10000 + ci * 100 + at.get(2).getAsInt();
    }

    // Serving.

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            synchronized (this) {
                out = route(new Req(ex));
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (NumberFormatException e) {
            code = 400;
            out = fail(400, "parameter.invalid", e.getMessage()).body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = fail(500, "internal", String.valueOf(e)).body;
        }
        Raw raw = out instanceof Raw ? (Raw) out : out == null ? null : new Raw("application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(UTF_8));
        if (raw != null) ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(code, raw == null ? -1 : raw.bytes.length);
        if (raw != null) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(raw.bytes);
            }
        }
        ex.close();
    }

    private Object route(Req r) {
        String p = r.path;
        if (p.startsWith("unity/api/v1/")) return unity(r, p.substring(13), System.currentTimeMillis());
        if (p.startsWith("sws/")) return nangu(r, p.substring(4), System.currentTimeMillis());
        if (p.startsWith("ottmediator-war/")) return mediator(r, p.substring(16));
        if (p.equals("oauth/token")) return oauth(r);
        if (p.equals("mobile/tv/tile.json")) {
            JsonArray a = new JsonArray();
            long now = System.currentTimeMillis();
            for (P x : programs) if (x.tip && x.start > now && a.size() < 10) a.add(x.j);
            return obj("tips", a);
        }
        if (p.equals("translations/bundle.json")) {
            return obj("version", data.get("translationsVersion"), "localizations",
                    obj(str(data, "translationsPlatform"), obj("_", data.get("translations"))));
        }
        if (p.startsWith("stream/")) return stream(p.substring(7));
        if (p.startsWith("images/")) return image(p);
        if (p.startsWith("web/")) return new Raw("text/html; charset=utf-8", ("<html><body><h1>" + p.substring(4) + "</h1></body></html>").getBytes(UTF_8));
        throw fail(404, "not-found", p);
    }

    /** The unity content API; user calls need x-o2tv-access-token, the rest work signed out too. */
    private Object unity(Req r, String p, long now) {
        User u = tokens.get(r.h("x-o2tv-access-token"));
        String[] s = p.split("/");
        switch (p) {
            case "mobapp-setup/":
                return data.get("config");
            case "versions/mobapp/": {
                String v = r.p("appVersion");
                JsonObject a = data.getAsJsonObject("appVersion");
                return obj("currentVersion", a.get("current"), "updateStatus", v == null ? null
                        : older(v, str(a, "min")) ? "FORCE_UPDATE" : older(v, str(a, "current")) ? "SOFT_UPDATE" : "NONE");
            }
            case "channels/": {
                JsonArray a = new JsonArray();
                for (JsonObject c : channels.values()) {
                    P live = null;
                    for (P x : programs) if (x.ch.equals(str(c, "channelKey")) && x.start <= now && x.end > now) live = x;
                    a.add(obj("channel", c, "live", live == null ? null : live.j));
                }
                return obj("result", a);
            }
            case "search/channels/": {
                JsonArray a = new JsonArray();
                for (JsonObject c : channels.values()) if (norm(str(c, "name") + " " + str(c, "channelKey")).contains(norm(r.need("q")))) a.add(c);
                return obj("result", a);
            }
            case "epg/depr/": {
                long from = Long.parseLong(r.need("from")), to = r.p("to") == null ? from + DAY : Long.parseLong(r.p("to"));
                int limit = r.p("limit") == null ? 500 : Integer.parseInt(r.p("limit"));
                List<String> keys = r.all("channelKey");
                JsonArray items = new JsonArray();
                for (String k : channels.keySet()) {
                    if (!keys.isEmpty() && !keys.contains(k)) continue;
                    JsonArray a = new JsonArray();
                    for (P x : programs) if (x.ch.equals(k) && x.start >= from && x.start < to && a.size() < limit) a.add(x.j);
                    items.add(obj("channel", channels.get(k), "programs", a));
                }
                return obj("epg", obj("items", items, "offset", 0, "totalCount", items.size()));
            }
            case "epg/validity/":
                return obj("validFrom", loadedAt, "hwAccelerationValidFrom", loadedAt);
            case "epg/validity/channeldays/": {
                JsonArray days = new JsonArray();
                for (int d = -7; d <= 8; d++) {
                    JsonArray up = new JsonArray();
                    for (String k : channels.keySet()) up.add(obj("channelKey", k, "updated", loadedAt));
                    days.add(obj("date", millis(LocalDate.now().plusDays(d)), "channelUpdates", up));
                }
                return obj("channelDays", days);
            }
            case "epg/":
                return obj("result", js(select(r, null, now)));
            case "search/tv/depr/": {
                r.need("q");
                JsonArray g = new JsonArray();
                for (P x : select(r, null, now)) g.add(obj("programs", arr(x.j)));
                return obj("groupedSearch", obj("groups", g));
            }
            case "lists/": {
                JsonArray l = data.getAsJsonObject("lists").getAsJsonArray(r.need("name"));
                return obj("result", l == null ? new JsonArray() : l);
            }
            case "lists/slug/": {
                // A link's web path (/tv/porady/<slug>/) names the list by its last segment.
                String slug = r.need("slug").replaceAll("^.*/([^/]+)/?$", "$1");
                for (Map.Entry<String, JsonElement> l : data.getAsJsonObject("lists").entrySet()) {
                    for (JsonElement c : l.getValue().getAsJsonArray()) if (slug.equals(str(c.getAsJsonObject(), "slug"))) return c;
                }
                throw fail(404, "list.not-found", "No list " + r.p("slug"));
            }
            case "movies/":
            case "movies/best-rated/":
            case "movies/adult/": {
                boolean adult = p.equals("movies/adult/"), best = p.equals("movies/best-rated/");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject m : movies.values()) {
                    if (adult == "INDECENT".equals(str(m, "audience")) && (r.p("genre") == null || m.get("genres").toString().contains("\"" + r.p("genre") + "\""))) l.add(m);
                }
                if (best) l.sort((a, b) -> b.get("rating").getAsInt() - a.get("rating").getAsInt());
                JsonArray items = new JsonArray();
                for (JsonObject m : page(l, r, 20)) items.add(movie(m, u));
                return best ? obj("bestRated", items) : obj(adult ? "adultCatalogue" : "catalogue", obj("totalCount", l.size(), "offset", off(r), "items", items));
            }
            case "movies/detail/depr/":
                return obj("detail", movie(movie(Integer.parseInt(r.need("entityId"))), u));
            case "search/movies/depr/": {
                String q = norm(r.need("q"));
                int max = audience(r.p("audience"));
                JsonArray a = new JsonArray();
                for (JsonObject m : movies.values()) {
                    if (norm(str(m, "title") + " " + str(m, "origTitle")).contains(q) && audience(str(m, "audience")) <= max) a.add(movie(m, u));
                }
                return obj("search", obj("items", a, "totalCount", a.size()));
            }
            case "user/profile/":
                signedIn(u);
                return obj("sdata", u.s("sdata"), "subscription", obj("isO2Identifier", u.d.get("isO2Identifier")));
            case "devices/": {
                sdata(r, signedIn(u));
                JsonArray a = new JsonArray();
                u.devices.forEach((k, v) -> a.add(obj("id", k, "name", v.name, "lastLoginTime", v.login, "lastLoginIpAddress", v.ip,
                        "isCurrentDevice", false, "session", v.streaming ? obj("sessionId", "session-" + k) : null)));
                return obj("result", a, "sessionLimit", u.i("sessionLimit") + (u.vas ? 1 : 0));
            }
            case "payments/tv/":
                sdata(r, signedIn(u));
                if (r.h("x-o2tv-device-id") == null) throw fail(400, "device-id.missing", "Missing x-o2tv-device-id");
                return obj("cards", u.d.get("cards"));
            case "payments/tv/vas/":
                r.post();
                sdata(r, signedIn(u));
                if (!vasSucceeds) return obj("code", "NONE", "message", "Not ordered", "subcode", null);
                if (u.vas) throw fail(400, "vas.exists", "Already ordered");
                u.vas = true;
                return obj("code", "VAS_ORDERED", "message", "Ordered", "subcode", null);
            case "channels/locks/": {
                sdata(r, signedIn(u));
                if ("POST".equals(r.ex.getRequestMethod())) {
                    for (JsonElement e : JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("channels")) {
                        String k = str(e.getAsJsonObject(), "name");
                        if (!channels.containsKey(k)) throw fail(400, "channel.unknown", "Unknown channel " + k);
                        if (bool(e.getAsJsonObject(), "lock")) u.locked.add(k); else u.locked.remove(k);
                    }
                }
                JsonArray a = new JsonArray();
                for (String k : u.locked) a.add(obj("name", k, "lock", true));
                return obj("channels", a);
            }
        }
        if (s.length == 2 && s[0].equals("programs")) {
            P x = program(s[1]);
            if (x.dims.isEmpty()) return x.j;
            JsonArray a = new JsonArray();
            for (P o : x.dims) a.add(obj("channelKey", o.ch, "program", o.j));
            JsonObject d = x.j.deepCopy();
            d.add("subchannels", a);
            return d;
        }
        if (s.length == 3 && s[0].equals("programs") && s[2].equals("grouped")) {
            P like = program(s[1]);
            JsonArray a = new JsonArray();
            for (P x : programs) if (x.show.equals(like.show) && x.end > now && a.size() < 50) a.add(obj("channel", channels.get(x.ch), "program", x.j));
            return obj("result", a);
        }
        if (s.length == 3 && s[0].equals("programs") && s[2].equals("related")) return obj("result", js(select(r, program(s[1]), now)));
        if (s.length == 3 && s[0].equals("lists") && s[1].equals("programs")) {
            P x = program(s[2]);
            JsonArray a = new JsonArray(), seasons = data.getAsJsonObject("shows").getAsJsonObject(x.show).getAsJsonArray("series");
            for (int i = 1; seasons != null && i <= seasons.size(); i++) {
                a.add(obj("id", "season-" + x.show + "-" + i, "slug", "season-" + i, "name", i + ". řada", "type", "programs", "listType", "programTile",
                        "dataSource", "unity/api/v1/epg/", "filter", obj("series", x.show, "season", i), "alternateFilter", obj("isFuture", arr(false, true))));
            }
            return obj("result", a);
        }
        if (s.length == 3 && s[0].equals("movies") && s[2].equals("related")) {
            JsonObject m = movie(Integer.parseInt(s[1]));
            JsonArray a = new JsonArray();
            for (JsonObject o : movies.values()) {
                if (o != m && o.get("genre").equals(m.get("genre")) && !"INDECENT".equals(str(o, "audience"))) a.add(movie(o, u));
            }
            return obj("result", a);
        }
        if (s.length == 4 && s[0].equals("movies") && s[2].equals("trailer")) {
            JsonObject m = movie(Integer.parseInt(s[1]));
            return obj("setup", obj("title", m.get("title"), "description", m.get("description")), "playlist", arr(obj("type", "trailer",
                    "id", s[1], "assetId", "trailer-" + s[1], "streamUrls", obj("main", base + "stream/trailer/" + s[1] + "/master.m3u8"),
                    "subtitles", new JsonArray(), "playStartover", false)));
        }
        throw fail(404, "not-found", p);
    }

    /**
     * Programmes matching the query's filters (contentType, genre, series, season, isFuture, minStart,
     * maxEnd, q, epgIds, channelKey/encodedChannels, grouped/groupLimit), paged with offset and limit.
     * With {@code like} set: programmes of the same genre from other shows.
     */
    private List<P> select(Req r, P like, long now) {
        Set<String> chans = null, groups = null, seen = new HashSet<>();
        String enc = r.p("encodedChannels"), fut = r.p("isFuture"), q = r.p("q") == null ? null : norm(r.p("q"));
        if ((enc != null && !enc.isEmpty()) || !r.all("channelKey").isEmpty()) {
            chans = new HashSet<>(r.all("channelKey"));
            for (JsonObject c : channels.values()) if (enc != null && enc.contains(str(c, "keyForCache"))) chans.add(str(c, "channelKey"));
        }
        if (!r.all("epgIds").isEmpty()) {
            groups = new HashSet<>();
            for (String id : r.all("epgIds")) if (programById.containsKey(Long.parseLong(id))) groups.add(programById.get(Long.parseLong(id)).show);
        }
        boolean past = "false".equals(fut), grouped = like != null || "true".equals(r.p("grouped")) || r.p("groupLimit") != null;
        List<P> all = new ArrayList<>(programs), out = new ArrayList<>();
        if (past) Collections.reverse(all);
        for (P x : all) {
            if (chans != null && !chans.contains(x.ch) || groups != null && !groups.contains(x.show) || fut != null && past == x.end > now
                    || !eq(r.p("contentType"), x.type) || !eq(r.p("genre"), x.genre) || !eq(r.p("series"), x.show)
                    || !eq(r.p("season"), String.valueOf(x.season)) || q != null && !x.text.contains(q)
                    || r.p("minStart") != null && x.start < Long.parseLong(r.p("minStart")) || r.p("maxEnd") != null && x.end > Long.parseLong(r.p("maxEnd"))
                    || like != null && (x.show.equals(like.show) || !x.genre.equals(like.genre))
                    || r.p("series") != null && !seen.add(x.ep) || grouped && !seen.add(x.show)) continue;
            out.add(x);
        }
        return page(out, r, 20);
    }

    /** The nangu platform API; every call needs X-NanguTv-Access-Token and pairs the calling device. */
    private Object nangu(Req r, String p, long now) {
        String t = r.h("X-NanguTv-Access-Token"), devId = r.h("X-NanguTv-Device-Id");
        if (t == null || t.isEmpty()) throw new Fail(401, obj("error", "unauthorized", "statusCode", "401"));
        User u = tokens.get(t);
        if (u == null) throw fail(403, "auth-token.invalid", "Unknown access token");
        if (devId != null && !u.devices.containsKey(devId)) {
            if (u.devices.size() >= u.i("deviceLimit")) throw fail(403, "devices-limit-exceeded", "Device limit reached");
            Dev v = new Dev();
            String name = r.h("X-NanguTv-Device-Name");
            v.name = name == null ? devId : name.substring(name.indexOf('#') + 1);
            v.ip = "127.0.0.1";
            v.login = now;
            u.devices.put(devId, v);
        }
        switch (p) {
            case "server/settings/configuration.json":
                return obj("customizationFeatureNpvr", true);
            case "server/tv/channels.json": {
                JsonArray a = new JsonArray();
                for (JsonObject c : channels.values()) {
                    a.add(obj("channelKey", c.get("channelKey"), "channelName", c.get("name"), "channelId", c.get("weight"), "weight", c.get("weight"),
                            "logo", c.get("logoUrl"), "npvrEnabled", c.get("npvr"), "timeShiftEnabled", c.get("storedMediaDuration").getAsLong() > 0,
                            "liveTvPlayable", live(u).contains(str(c, "channelKey"))));
                }
                return obj("channels", a);
            }
            case "server/streaming/uris.json": {
                String st = r.need("serviceType").replace("_2", ""), ck = r.p("channelKey"), kind;
                if (!eq(r.p("subscriptionCode"), u.s("subscription"))) throw fail(400, "subscription.invalid", "Not the caller's subscription");
                if (Arrays.asList("LIVE_TV", "STARTOVER_TV", "TIMESHIFT_TV", "PAUSE_TV").contains(st)) {
                    if (!live(u).contains(ck)) throw fail(404, "channel.not-found", "Channel not available: " + ck);
                    kind = (st.equals("LIVE_TV") ? "live/" : "catchup/") + ck;
                } else if (Arrays.asList("VOD_MOVIE", "VOD_TRAILER", "NPVR").contains(st)) {
                    kind = st.toLowerCase(Locale.ROOT) + "/" + (r.p("contentId") != null ? r.p("contentId") : r.p("id") != null ? r.p("id") : "0");
                } else {
                    throw fail(400, "service-type.invalid", "Unknown serviceType " + st);
                }
                return obj("uris", arr(base + "stream/" + kind + "/master.m3u8"), "serviceType", r.p("serviceType"));
            }
            case "subscription/settings/subscription-configuration.json": {
                Dev v = devId == null ? null : u.devices.get(devId);
                return obj("country", "CZ", "isp", "isp-1", "locality", "Praha", "subscription", u.s("subscription"), "username", u.s("username"),
                        "email", u.s("email"), "identityId", u.n, "messagingId", "msg-" + u.n, "deviceId", devId == null ? "" : devId,
                        "deviceName", v == null ? "" : v.name, "parentalPinHash", md5(u.parentalPin), "parentalPinLength", u.parentalPin.length(),
                        "purchasePinLength", u.purchasePin.length(), "isPurchasePinSet", !u.purchasePin.isEmpty(),
                        "parentalListingAudience", u.listing, "parentalPlaybackAudience", u.playback,
                        "billingParams", obj("tariff", u.s("tariff"), "offers", u.d.get("offers")), "pairedDevices", paired(u),
                        "pairedDevicesLimit", u.i("deviceLimit"), "address", obj("firstName", u.s("firstName"), "lastName", u.s("lastName")));
            }
            case "subscription/settings/paired-devices.json":
                return paired(u);
            case "subscription/settings/set-device-name.json":
                device(u, r.need("deviceId")).name = r.need("deviceName");
                return null;
            case "subscription/settings/remove-device.json":
                device(u, r.need("deviceId"));
                u.devices.remove(r.p("deviceId"));
                return null;
            case "subscription/settings/get-user-pref.json":
                return JsonParser.parseString(u.prefs);
            case "subscription/settings/set-user-pref.json": {
                r.post();
                JsonElement v = JsonParser.parseString(r.need("value"));
                if (!v.isJsonObject() || !v.getAsJsonObject().has("listUserChannelNumbers")) throw fail(400, "value.invalid", "listUserChannelNumbers expected");
                u.prefs = v.toString();
                return null;
            }
            case "subscription/settings/parental-pin-hash.json":
                return obj("parentalPinHash", md5(u.parentalPin));
            case "subscription/settings/parental-pin-change.json":
                u.parentalPin = newPin(u.parentalPin, r);
                return null;
            case "subscription/settings/purchase-pin-change.json":
                u.purchasePin = newPin(u.purchasePin, r);
                return null;
            case "subscription/settings/verify-purchase-pin.json":
                if (!u.purchasePin.equals(r.p("pin"))) throw fail(474, "purchase-pin.invalid", "Wrong purchase PIN");
                return null;
            case "subscription/settings/set-parental-pin-control.json": {
                String l = r.need("parentalListingAudience"), pb = r.need("parentalPlaybackAudience");
                if (audience(l) < 0 || audience(pb) < 0) throw fail(400, "audience.invalid", "Unknown audience");
                u.listing = l;
                u.playback = pb;
                return null;
            }
            case "subscription/content/add-visited.json": {
                String type = r.need("contentDataType"), key = type + ":" + Long.parseLong(r.need("contentId"));
                if (history(u, key, new double[2]) == null) throw fail(404, "content.not-found", "Unknown content " + key);
                u.visited.remove(key);
                u.visited.put(key, new double[]{r.p("watchPosition") == null ? 0 : Double.parseDouble(r.p("watchPosition")), now});
                return null;
            }
            case "subscription/content/get-visited.json": {
                List<String> keys = new ArrayList<>(u.visited.keySet());
                Collections.reverse(keys);
                List<JsonObject> l = new ArrayList<>();
                for (String k : keys) {
                    JsonObject h = history(u, k, u.visited.get(k));
                    if (h != null && eq(r.p("contentDataType"), k.split(":")[0]) && eq(r.p("contentId"), k.split(":")[1])) l.add(h);
                }
                JsonObject o = obj("contentHistories", list(page(l, r, 20)), "offset", off(r), "totalCount", l.size());
                if (r.p("contentId") != null) {
                    o.addProperty("contentId", r.p("contentId"));
                    o.add("watchPosition", l.isEmpty() ? JsonNull.INSTANCE : l.get(0).get("watchPosition"));
                }
                return o;
            }
            case "subscription/vod/purchased-entities.json": {
                List<JsonObject> l = new ArrayList<>();
                u.purchased.values().removeIf(until -> until < now);
                for (Integer id : u.purchased.keySet()) {
                    if (audience(str(movies.get(id), "audience")) <= audience(r.p("audience"))) l.add(movie(movies.get(id), u));
                }
                return obj("entities", list(page(l, r, 0)), "offset", off(r), "totalCount", l.size());
            }
            case "subscription/vod/pvr-programs.json": {
                List<JsonObject> l = new ArrayList<>();
                u.recordings.forEach((id, e) -> l.add(pvr(u, id, now)));
                return obj("recordingTimeUsed", used(u), "recordingTimeRemaining", Math.max(0, quota(u) - used(u)), "permanentRecordingTimeUsed", 0,
                        "entities", list(page(l, r, 0)), "offset", off(r), "totalCount", l.size());
            }
            case "subscription/vod/pvr-program-detail.json":
                return pvr(u, recording(u, r), now);
            case "subscription/vod/pvr-add-program.json": {
                P x = program(r.need("epgId"));
                if (!bool(channels.get(x.ch), "npvr")) throw fail(400, "npvr.not-allowed", "The channel cannot be recorded");
                for (Map.Entry<Integer, Long> e : u.recordings.entrySet()) if (e.getValue() == x.id) return obj("pvrProgramId", e.getKey());
                if ((x.end - x.start) / 1000 > quota(u) - used(u)) throw fail(463, "pvr.duration-over-limit", "Not enough space for the recording");
                u.recordings.put(++seq, x.id);
                return obj("pvrProgramId", seq);
            }
            case "subscription/vod/pvr-remove-program.json": {
                int id = recording(u, r);
                u.recordings.remove(id);
                u.visited.remove("NPVR:" + id);
                return null;
            }
        }
        throw fail(404, "not-found", p);
    }

    /** The OTT mediator: login, service choice, channel rights and payments, signed with the shared secret. */
    private Object mediator(Req r, String p) {
        String secret = str(data, "mediatorSecret");
        switch (p) {
            case "login": {
                r.post();
                User u = users.get(r.p("username"));
                if (u == null || !u.s("password").equals(r.p("password"))) throw new Fail(401, obj("error", "invalid credentials"));
                String rat = token();
                remoteTokens.put(rat, u);
                return obj("remote_access_token", rat, "userServices", u.d.get("services"),
                        "contactPersonFirstName", u.s("firstName"), "contactPersonLastName", u.s("lastName"));
            }
            case "loginChoiceService": {
                r.post();
                User u = remoteTokens.get(r.p("remote_access_token"));
                if (u == null || !u.d.get("services").toString().contains("\"id\":\"" + r.p("service_id") + "\"")) throw new Fail(400, obj("error", "unknown service"));
                chosenServices.add(r.p("remote_access_token"));
                return null;
            }
            case "GetOttChannels/nangu": {
                sign(r, secret + opt(r.p("subscriptionCode"), "") + r.p("deviceType") + r.p("lang"));
                List<String> live = live(subscriber(r.p("subscriptionCode")));
                JsonArray pvr = new JsonArray();
                for (String k : live) if (bool(channels.get(k), "npvr")) pvr.add(k);
                return obj("live", list(live), "pvrPlaying", pvr, "pvrRecording", pvr);
            }
            case "PaymentSelection/nangu":
                sign(r, secret + r.p("language") + r.p("currency") + opt(r.p("subscription"), "null") + opt(r.p("contentId"), ""));
                if (r.p("contentId") != null) movie(Integer.parseInt(r.p("contentId")));
                return obj("paymentMethods", data.get("paymentMethods"));
            case "Payment/nangu": {
                sign(r, secret + r.p("language") + opt(r.p("service"), "") + opt(r.p("contentId"), "") + opt(r.p("contentType"), "") + opt(r.p("subscription"), "null"));
                JsonObject method = null;
                for (JsonElement m : data.getAsJsonArray("paymentMethods")) if (str(m.getAsJsonObject(), "serviceCode").equals(r.p("service"))) method = m.getAsJsonObject();
                if (method == null) throw new Fail(400, obj("error", "unknown service"));
                JsonObject movie = r.p("contentId") == null ? null : movie(Integer.parseInt(r.p("contentId")));
                User u = subscriber(r.p("subscription"));
                if (u == null) return obj("status", "ERROR", "errorDescription", "Not signed in");
                for (JsonElement e : method.getAsJsonArray("requiredInputParams")) {
                    String[] w = str(e.getAsJsonObject(), "key").toLowerCase(Locale.ROOT).split("_");
                    String v = r.p(w[0] + Character.toUpperCase(w[1].charAt(0)) + w[1].substring(1));
                    if (v == null || v.isEmpty()) return obj("status", "ERROR", "errorDescription", "Missing " + str(e.getAsJsonObject(), "description"));
                    if (w[1].equals("pin") && !v.equals(u.purchasePin)) return obj("status", "ERROR", "errorDescription", "Wrong purchase PIN");
                    if (w[1].equals("number") && !v.matches("\\+\\d{12}")) return obj("status", "ERROR", "errorDescription", "Invalid " + str(e.getAsJsonObject(), "description"));
                }
                if (!paymentSucceeds) return obj("status", "ERROR", "errorDescription", "The payment was not made.");
                paymentSucceeds = false;
                if (movie != null) u.purchased.put(movie.get("entityId").getAsInt(), System.currentTimeMillis() + 48 * 60 * MIN);
                return obj("status", "SUCCESS", "errorDescription", null);
            }
        }
        throw fail(404, "not-found", p);
    }

    /** OAuth token endpoint: password, remote_access_token and refresh_token grants. */
    private Object oauth(Req r) {
        r.post();
        String g = r.p("grant_type");
        User u;
        if ("password".equals(g)) {
            u = users.get(r.p("username"));
            if (u != null && !u.s("password").equals(r.p("password"))) u = null;
        } else if ("remote_access_token".equals(g)) {
            u = remoteTokens.get(r.p("remote_access_token"));
            if (u != null && u.d.getAsJsonArray("services").size() > 0 && !chosenServices.contains(r.p("remote_access_token"))) u = null;
        } else if ("refresh_token".equals(g)) {
            u = refreshTokens.get(r.p("refresh_token"));
        } else {
            throw new Fail(400, obj("error", "unsupported_grant_type"));
        }
        if (u == null) throw new Fail(401, obj("error", "invalid_grant", "statusCode", "401"));
        String access = token(), refresh = token();
        tokens.put(access, u);
        refreshTokens.put(refresh, u);
        return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", 86400);
    }

    /**
     * The HLS test stream: a master playlist with two variants, two audio languages and one subtitle language, AES-128
     * media playlists with the key address relative to them, tiny segments.
     */
    private Object stream(String p) {
        String[] s = p.split("/");
        if (p.equals("key.bin")) return new Raw("application/octet-stream", KEY);
        if (s.length == 3 && s[2].equals("master.m3u8")) {
            return new Raw("application/vnd.apple.mpegurl", ("#EXTM3U\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"cs\",LANGUAGE=\"ces\",DEFAULT=YES,AUTOSELECT=YES,URI=\"a1/index.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",NAME=\"en\",LANGUAGE=\"eng\",URI=\"a2/index.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",NAME=\"cs\",LANGUAGE=\"ces\",URI=\"s1/index.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42e01e,mp4a.40.2\",AUDIO=\"a\",SUBTITLES=\"s\"\nv1/index.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"a\",SUBTITLES=\"s\"\nv2/index.m3u8\n").getBytes(UTF_8));
        }
        if (s.length == 4 && s[2].matches("v[12]|a[12]|s1") && s[3].equals("index.m3u8")) {
            boolean live = s[0].equals("live");
            long first = live ? System.currentTimeMillis() / 4000 : 0;
            StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:" + first
                    + "\n#EXT-X-KEY:METHOD=AES-128,URI=\"../../../key.bin\"\n");
            for (long i = first; i < first + (live ? 3 : 60); i++) b.append("#EXTINF:4.0,\nseg").append(i).append(s[2].startsWith("s") ? ".vtt\n" : ".ts\n");
            return new Raw("application/vnd.apple.mpegurl", b.append(live ? "" : "#EXT-X-ENDLIST\n").toString().getBytes(UTF_8));
        }
        if (s.length == 4 && s[2].matches("[va][12]") && s[3].matches("seg\\d+\\.ts")) {
            return new Raw("video/mp2t", segment(Long.parseLong(s[3].replaceAll("\\D", "")), s[2].startsWith("v")));
        }
        if (s.length == 4 && s[2].equals("s1") && s[3].matches("seg\\d+\\.vtt")) {
            long seq = Long.parseLong(s[3].replaceAll("\\D", ""));
            return new Raw("text/vtt", encrypt(("WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:" + 90000 * (4 * seq + 1) + ",LOCAL:00:00:00.000\n\n"
                    + "00:00:00.000 --> 00:00:04.000\n" + seq + "\n").getBytes(UTF_8), seq));
        }
        throw fail(404, "not-found", "stream/" + p);
    }

    /**
     * One segment of the test stream: PAT, PMT, one H.264 picture (SPS 640x360, PPS, IDR slice) unless audio only and
     * one AAC frame in MPEG-TS packets, AES-128-CBC encrypted with the key and the media sequence number as IV, as the
     * playlists say.
     */
    private static byte[] segment(long seq, boolean video) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        packet(o, 0, section(0x00, 0x00, 0x01, 0xF0, 0x00));
        packet(o, 0x1000, video ? section(0x02, 0xE1, 0x00, 0xF0, 0x00, 0x1B, 0xE1, 0x00, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00)
                : section(0x02, 0xE1, 0x01, 0xF0, 0x00, 0x0F, 0xE1, 0x01, 0xF0, 0x00));
        long pts = 90000 * (4 * seq + 1);
        if (video) packet(o, 0x100, pes(0xE0, pts, false, 0, 0, 0, 1, 0x09, 0xF0, 0, 0, 0, 1, 0x67, 0x42, 0xC0, 0x1E, 0xF4, 0x05, 0x01, 0x7F, 0xCA, 0x80,
                0, 0, 0, 1, 0x68, 0xCE, 0x38, 0x80, 0, 0, 0, 1, 0x65, 0x88, 0x84, 0x21, 0x80));
        packet(o, 0x101, pes(0xC0, pts, true, 0xFF, 0xF1, 0x4C, 0x80, 0x01, 0xBF, 0xFC, 0x21, 0x10, 0x04, 0x60, 0x8C, 0x1C));
        return encrypt(o.toByteArray(), seq);
    }

    private static byte[] encrypt(byte[] segment, long seq) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(KEY, "AES"),
                    new javax.crypto.spec.IvParameterSpec(java.nio.ByteBuffer.allocate(16).putLong(8, seq).array()));
            return c.doFinal(segment);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PSI section of program 1 (PMT PID 0x1000) with its MPEG-2 CRC. */
    private static byte[] section(int table, int... body) {
        byte[] b = new byte[body.length + 12];
        int[] head = {table, 0xB0, body.length + 9, 0x00, 0x01, 0xC1, 0x00, 0x00};
        for (int i = 0; i < b.length - 4; i++) b[i] = (byte) (i < 8 ? head[i] : body[i - 8]);
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < b.length - 4; i++) for (int k = 7; k >= 0; k--) crc = (crc << 1) ^ (((crc >>> 31) ^ (b[i] >> k & 1)) != 0 ? 0x04C11DB7 : 0);
        for (int i = 0; i < 4; i++) b[b.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        byte[] p = new byte[b.length + 1];
        System.arraycopy(b, 0, p, 1, b.length);
        return p;
    }

    /** A PES packet with a presentation time; audio ones carry their length. */
    private static byte[] pes(int stream, long pts, boolean sized, int... es) {
        int[] h = {0, 0, 1, stream, 0, sized ? es.length + 8 : 0, 0x80, 0x80, 5, (int) (0x21 | (pts >> 29 & 0x0E)), (int) (pts >> 22 & 0xFF),
                (int) (pts >> 14 & 0xFE | 1), (int) (pts >> 7 & 0xFF), (int) (pts << 1 & 0xFE | 1)};
        byte[] b = new byte[h.length + es.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i < h.length ? h[i] : es[i - h.length]);
        return b;
    }

    /** One 188-byte TS packet starting a unit, filled up by adaptation-field stuffing. */
    private static void packet(ByteArrayOutputStream o, int pid, byte[] payload) {
        int stuffing = 183 - payload.length;
        o.write(0x47);
        o.write(0x40 | pid >> 8);
        o.write(pid & 0xFF);
        o.write(0x30);
        o.write(stuffing);
        if (stuffing > 0) o.write(0);
        for (int i = 1; i < stuffing; i++) o.write(0xFF);
        o.write(payload, 0, payload.length);
    }

    /** A placeholder picture whose colour depends on the path. */
    private static Object image(String p) {
        BufferedImage im = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int c = p.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) im.setRGB(x, y, x < 8 || y < 8 ? 0xFFFFFF : c);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Raw("image/png", o.toByteArray());
    }

    // Views and helpers.

    private JsonObject movie(int id) {
        JsonObject m = movies.get(id);
        if (m == null) throw fail(404, "movie.not-found", "No movie " + id);
        return m;
    }

    /** The movie as the app's Movie, with the signed-in user's purchase and watch position. */
    private JsonObject movie(JsonObject m, User u) {
        JsonObject j = m.deepCopy();
        int id = m.get("entityId").getAsInt();
        double[] v = u == null ? null : u.visited.get("VOD:" + id);
        j.addProperty("licensedUntil", loadedAt + 180 * DAY);
        j.addProperty("playTime", m.get("duration").getAsInt() * 60);
        j.addProperty("watchPosition", v == null ? 0 : (int) v[0]);
        j.addProperty("purchased", u != null && u.purchased.containsKey(id));
        if (u != null && u.purchased.containsKey(id)) j.addProperty("expirationTime", u.purchased.get(id));
        return j;
    }

    private P program(String id) {
        P x = programById.get(Long.parseLong(id));
        if (x == null) throw fail(404, "program.not-found", "No programme " + id);
        return x;
    }

    private int recording(User u, Req r) {
        int id = Integer.parseInt(r.need("pvrProgramId"));
        if (!u.recordings.containsKey(id)) throw fail(404, "pvr.not-found", "No recording " + id);
        return id;
    }

    /** The recording as the app's PvrProgram, its pictures as full addresses as the recordings server sends them. */
    private JsonObject pvr(User u, int id, long now) {
        P x = programById.get(u.recordings.get(id));
        JsonObject j = x.j;
        String pic = base + str(j, "picture");
        double[] v = u.visited.get("NPVR:" + id);
        return obj("pvrProgramId", id, "epgId", x.id, "title", j.get("name"), "channelKey", x.ch, "channelName", channels.get(x.ch).get("name"),
                "startTime", x.start, "playTime", (x.end - x.start) / 1000, "realPlayTime", (x.end - x.start) / 1000.0, "coverImage", pic,
                "coverImageDetail", pic, "landscape", pic, "shortDescription", j.get("shortDescription"),
                "longDescription", j.get("longDescription"), "recordingState", x.start > now ? "PLANNED" : x.end > now ? "RECORDING" : "RECORDED",
                "playable", x.end <= now, "expirationTime", x.end + 60 * DAY, "remainingRecordingTime", 0,
                "watchPosition", v == null ? null : v[0], "lastWatchedTimestamp", v == null ? null : (long) v[1], "genres", arr(x.genre),
                "rating", j.has("ratings") ? j.getAsJsonObject("ratings").get("imdbRating") : null);
    }

    /** A watch-history entry ("EPG:id", "VOD:id" or "NPVR:id") as the app's ContentHistory, its picture a full address; null if the content is gone. */
    private JsonObject history(User u, String key, double[] v) {
        String[] k = key.split(":");
        long id = Long.parseLong(k[1]);
        JsonObject h = obj("contentHistoryId", key.hashCode() & 0x7FFFFFFF, "contentId", id, "contentDataType", k[0],
                "timestamp", (long) v[1], "watchPosition", v[0]);
        if (k[0].equals("VOD")) {
            JsonObject m = movies.get((int) id);
            if (m == null) return null;
            for (Map.Entry<String, JsonElement> e : obj("name", m.get("title"), "fullName", m.get("title"), "description", m.get("description"),
                    "picture", base + str(m, "coverUrl"), "year", m.get("year"), "genres", arr(m.getAsJsonObject("genre").get("name")),
                    "playTime", m.get("duration").getAsInt() * 60.0, "purchased", u.purchased.containsKey((int) id)).entrySet()) h.add(e.getKey(), e.getValue());
            return h;
        }
        Long e = k[0].equals("EPG") ? Long.valueOf(id) : k[0].equals("NPVR") ? u.recordings.get((int) id) : null;
        P x = e == null ? null : programById.get(e);
        if (x == null) return null;
        JsonObject si = x.j.getAsJsonObject("seriesInfo");
        String name = str(x.j, "name"), ep = si == null ? "" : str(si, "episodeName");
        for (Map.Entry<String, JsonElement> en : obj("name", name, "fullName", ep.isEmpty() ? name : name + " – " + ep, "description", x.j.get("shortDescription"),
                "episodeName", ep, "season", si == null ? "" : str(si, "seasonNumber"), "episodeNumber", si == null ? "" : str(si, "episodeNumber"),
                "picture", base + str(x.j, "picture"), "genres", arr(x.genre), "playTime", (x.end - x.start) / 1000.0, "channelKey", x.ch,
                "startTimestamp", x.start, "endTimestamp", x.end).entrySet()) h.add(en.getKey(), en.getValue());
        return h;
    }

    private JsonArray paired(User u) {
        JsonArray a = new JsonArray();
        u.devices.forEach((k, v) -> a.add(obj("deviceId", k, "deviceName", v.name)));
        return a;
    }

    private static Dev device(User u, String id) {
        Dev v = u.devices.get(id);
        if (v == null) throw fail(404, "device.not-found", "No device " + id);
        return v;
    }

    private static String newPin(String old, Req r) {
        if (!old.equals(r.p("oldPin"))) throw fail(400, "pin.invalid", "Wrong current PIN");
        if (!r.need("pin").matches("\\d{4,}")) throw fail(400, "pin.format", "A PIN has at least 4 digits");
        return r.p("pin");
    }

    private long used(User u) {
        long s = 0;
        for (Long e : u.recordings.values()) s += (programById.get(e).end - programById.get(e).start) / 1000;
        return s;
    }

    private static long quota(User u) {
        return u.i("quotaHours") * 3600L;
    }

    /** Channel keys the user may watch live (all without a list in the data file, or signed out). */
    private List<String> live(User u) {
        List<String> l = new ArrayList<>();
        if (u == null || !u.d.has("channels")) l.addAll(channels.keySet());
        else for (JsonElement e : u.d.getAsJsonArray("channels")) l.add(e.getAsString());
        return l;
    }

    private User subscriber(String subscription) {
        for (User u : users.values()) if (u.s("subscription").equals(subscription)) return u;
        return null;
    }

    private static User signedIn(User u) {
        if (u == null) throw new Fail(401, obj("error", "unauthorized", "statusCode", "401"));
        return u;
    }

    private static void sdata(Req r, User u) {
        if (!u.s("sdata").equals(r.h("x-o2tv-sdata"))) throw fail(422, "sdata.invalid", "Wrong x-o2tv-sdata");
    }

    /** Checks the mediator's authToken: MD5 of the signed values followed by the hex timestamp. */
    private static void sign(Req r, String signed) {
        if (!md5(signed + Long.toHexString(Long.parseLong(r.need("timestamp")))).equals(r.p("authToken"))) {
            throw new Fail(403, obj("error", "invalid authToken"));
        }
    }

    private static boolean older(String v, String than) {
        String[] a = v.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static int audience(String a) {
        return AUDIENCES.indexOf(a == null ? "NOT_RATED" : a.toUpperCase(Locale.ROOT));
    }

    private static <T> List<T> page(List<T> l, Req r, int def) {
        int off = Math.min(off(r), l.size()), lim = num(r, "limit", num(r, "entityCount", def));
        return l.subList(off, lim <= 0 ? l.size() : Math.min(l.size(), off + lim));
    }

    private static int off(Req r) {
        return num(r, "offset", num(r, "firstEntityOffset", 0));
    }

    private static int num(Req r, String k, int def) {
        return r.p(k) == null ? def : Integer.parseInt(r.p(k));
    }

    private static Fail fail(int code, String status, String message) {
        return new Fail(code, obj("statusCode", code, "statusMessage", status, "errorMessage", message,
                "errors", arr(message), "localizedErrors", new JsonArray()));
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean eq(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static String opt(String v, String def) {
        return v == null ? def : v;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static JsonArray names(JsonArray a) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) r.add(obj("name", e));
        return r;
    }

    private static JsonArray js(List<P> l) {
        JsonArray a = new JsonArray();
        for (P x : l) a.add(x.j);
        return a;
    }

    private static JsonArray list(Collection<?> c) {
        return arr(c.toArray());
    }

    private static JsonArray arr(Object... v) {
        JsonArray a = new JsonArray();
        for (Object x : v) a.add(el(x));
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive((Number) v);
    }
}
