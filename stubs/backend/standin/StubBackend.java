// Stand-in for the ride-service backend (which can't be had here): a small HTTPS JSON server on 127.0.0.1
// serving /api/provider/** from in-memory state seeded by stubs/backend/data.json. For tests and manual runs only.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.management.*;
import javax.net.ssl.*;

public class StubBackend {
    /** Operations shared through the platform MBean server, so every class loader in the JVM reaches one server. */
    public interface Ops { void reset(); void expireTokens(); String signIn(String email); String stateJson(); void fault(String path, int code); }

    static final String PW = "changeit";
    static final String[] HOSTS = {"rides.example", "rideapp.example", "rideservice.example", "ride-service.example", "driver-backend.example"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static StubBackend instance;

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final ObjectName remote; // non-null: the server runs under another class loader (e.g. a Robolectric sandbox)
    private final SecureRandom rnd = new SecureRandom();
    private final boolean log = System.getProperty("standin.log") != null;
    private JsonObject db;
    private String curTok; // token of the request being handled (requests are handled under the lock)
    private int port;

    private StubBackend(ObjectName remote) { this.remote = remote; }

    public static synchronized StubBackend start() {
        if (instance != null) return instance;
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("standin:type=StubBackend");
            synchronized (mbs) {
                if (mbs.isRegistered(name)) return instance = new StubBackend(name);
                StubBackend b = new StubBackend(null);
                b.reset();
                b.listen(Integer.getInteger("standin.port", 443));
                mbs.registerMBean(new StandardMBean(new Ops() {
                    public void reset() { b.reset(); }
                    public void expireTokens() { b.expireTokens(); }
                    public String signIn(String email) { return b.signIn(email); }
                    public String stateJson() { return b.stateJson(); }
                    public void fault(String path, int code) { b.fault(path, code); }
                }, Ops.class), name);
                return instance = b;
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in backend failed to start: " + e, e);
        }
    }

    public static void main(String[] args) {
        StubBackend b = start();
        System.out.println("Stand-in ride backend listening on https://127.0.0.1:" + b.port + " for " + String.join(", ", HOSTS)
                + " (CA cert: target/standin/server.crt)");
    }

    // ---- TLS material and server ----

    private void listen(int port) throws Exception {
        File dir = new File("target/standin"), ks = new File(dir, "server.p12"), ts = new File(dir, "trust.p12"), crt = new File(dir, "server.crt");
        if (!ks.isFile() || !ts.isFile()) {
            dir.mkdirs();
            for (File f : new File[]{ks, ts, crt}) f.delete();
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=rides.example, O=Stand-in", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS) + ",dns:localhost,ip:127.0.0.1",
                    "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PW, "-keypass", PW);
            keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", ks.getPath(), "-storepass", PW, "-file", crt.getPath());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", crt.getPath(),
                    "-keystore", ts.getPath(), "-storetype", "PKCS12", "-storepass", PW);
        }
        System.setProperty("javax.net.ssl.trustStore", ts.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PW);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) { k.load(in, PW.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE"); // JDK provider even if Conscrypt is installed
        kmf.init(k, PW.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS breaks when Conscrypt (which Robolectric installs) is the first provider: it must set itself up
        // without it, and keep off X25519 (Conscrypt's XDH key generator rejects the JDK's parameters).
        if (System.getProperty("jdk.tls.namedGroups") == null) System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        Provider[] all = Security.getProviders();
        for (Provider p : all) if (!p.getClass().getModule().isNamed()) Security.removeProvider(p.getName());
        try {
            ctx.createSSLEngine().getSupportedCipherSuites();
        } finally {
            for (int i = 0; i < all.length; i++) if (Security.getProvider(all[i].getName()) == null) Security.insertProviderAt(all[i], i + 1);
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; }));
        s.createContext("/", this::handle);
        s.start();
        this.port = s.getAddress().getPort();
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement fault;
            synchronized (this) { fault = db.getAsJsonObject("faults").get(endpoint(ex)); }
            if (fault != null) { fail(ex, fault.getAsInt()); return; }
            synchronized (this) { out = route(ex, body); }
        } catch (Fail f) {
            code = f.code;
            out = msg(f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = msg("Server error: " + e);
        }
        byte[] b = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(b); }
        if (log) System.err.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + " " + GSON.toJson(out));
    }

    /** A fault set by fault(): no answer (the connection is closed after 8 s), else the status with an HTML page. */
    private static void fail(HttpExchange ex, int code) throws IOException {
        if (code == 0) {
            try { Thread.sleep(8000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            ex.close();
            return;
        }
        byte[] page = "<html><body><h1>Server Error</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(code, page.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(page); }
    }

    // ---- test controls ----

    public synchronized void reset() {
        if (remote != null) { call("reset"); return; }
        Path p = Paths.get(System.getProperty("standin.data", "stubs/backend/data.json"));
        try {
            db = JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String k : new String[]{"tokens", "refresh_tokens", "faults"}) db.add(k, new JsonObject());
        db.add("answers", new JsonArray());
    }

    /** Requests to that path (below /api/provider/) fail until reset(): code 0 gives no answer in time, else that status. */
    public synchronized void fault(String path, int code) {
        if (remote != null) { call("fault", path, code); return; }
        db.getAsJsonObject("faults").addProperty(path, code);
    }

    public synchronized void expireTokens() {
        if (remote != null) { call("expireTokens"); return; }
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("tokens").entrySet())
            e.getValue().getAsJsonObject().addProperty("expired", true);
    }

    public synchronized String signIn(String email) {
        if (remote != null) return (String) call("signIn", email);
        for (JsonObject d : list(db, "drivers")) if (d.get("email").getAsString().equalsIgnoreCase(email)) return issue(d);
        throw new IllegalArgumentException("No driver with email " + email);
    }

    /** The live state (tokens, answers to requests, drivers...). Under another class loader: a snapshot. */
    public synchronized JsonObject state() {
        return remote != null ? JsonParser.parseString(stateJson()).getAsJsonObject() : db;
    }

    public synchronized String stateJson() { return remote != null ? (String) call("stateJson") : GSON.toJson(db); }

    private Object call(String op, Object... args) {
        String[] types = new String[args.length];
        for (int i = 0; i < args.length; i++) types[i] = args[i] instanceof Integer ? "int" : String.class.getName();
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(remote, op, args, types);
        } catch (Exception e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause().getMessage() : e.toString(), e);
        }
    }

    // ---- protocol ----

    private JsonElement route(HttpExchange ex, String body) {
        String path = endpoint(ex), m = ex.getRequestMethod();
        if (path == null) throw new Fail(404, "Not found");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        curTok = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        JsonObject p = params(ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders().getFirst("Content-Type"));
        String trip = path.matches("trip/[^/]+") ? path.substring(5) : null;
        switch (trip != null ? m + " trip" : m + " " + path) {
            case "POST oauth/token": return login(p);
            case "POST refresh/token": return refresh(p);
            case "GET profile": return profile(me());
            case "POST logout": me(); db.getAsJsonObject("tokens").remove(curTok); return msg("Successfully logged out");
            case "GET fetchdocs": return docs(me(), str(p, "type"), str(p, "vehicle_id"));
            case "GET get-vehicles": return vehicles(me());
            case "POST select-vehicle": return selectVehicle(me(), str(p, "vehicle_id"));
            case "POST delete-vehicle": return deleteVehicle(me(), str(p, "vehicle_id"));
            case "POST create-vehicle": return createVehicle(me(), p);
            case "POST share-wallet": return shareWallet(me(), p);
            case "GET requests/pending": return pending(me());
            case "POST send-offer": return answer(me(), str(p, "request_id"), "OFFER", offer(p), 422, "Offer sent");
            case "POST skip-request": return answer(me(), str(p, "request_id"), "SKIP", null, 422, "Request skipped");
            case "POST trip": return tripAnswer(me(), trip, "ACCEPTED");
            case "DELETE trip": return tripAnswer(me(), trip, "REJECTED");
            case "GET settings": return settings();
            case "GET services": return services();
            case "GET notifications": return notifications(me());
            case "DELETE notifications": return deleteNotifications(me(), str(p, "id"));
            default: throw new Fail(404, "Not found");
        }
    }

    private JsonObject login(JsonObject p) {
        String email = str(p, "email"), mobile = str(p, "mobile"), cc = str(p, "country_code"), pw = str(p, "password");
        JsonObject found = null;
        for (JsonObject d : list(db, "drivers")) {
            String dm = str(d, "mobile");
            if (email != null && email.equalsIgnoreCase(str(d, "email"))
                    || mobile != null && (mobile.equals(dm) || cc != null && (cc + mobile).equals(dm))) found = d;
        }
        if (found == null || pw == null || !pw.equals(str(found, "password")))
            throw new Fail(422, "These credentials do not match our records.");
        String rt = token();
        db.getAsJsonObject("refresh_tokens").add(rt, found.get("id"));
        JsonObject r = tokenReply(issue(found));
        r.addProperty("refresh_token", rt);
        return r;
    }

    private JsonObject refresh(JsonObject p) {
        JsonObject tokens = db.getAsJsonObject("tokens"), t = curTok == null ? null : (JsonObject) tokens.get(curTok);
        String rt = str(p, "refresh_token");
        JsonElement id = t != null ? t.get("driver_id") : rt != null ? db.getAsJsonObject("refresh_tokens").get(rt) : null;
        if (id == null) throw new Fail(401, "Unauthenticated.");
        if (t != null) tokens.remove(curTok);
        return tokenReply(issue(byId(list(db, "drivers"), id.getAsString())));
    }

    private JsonObject tokenReply(String access) {
        JsonObject r = new JsonObject();
        r.addProperty("token_type", "Bearer");
        r.addProperty("access_token", access);
        return r;
    }

    private JsonObject profile(JsonObject d) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "first_name", "last_name", "email", "mobile", "picture", "avatar", "gender", "sos",
                "refer_code", "payment_mode", "currency", "approval_status"}) o.add(k, d.get(k));
        o.addProperty("wallet_balance", money(d.get("wallet_balance").getAsBigDecimal()));
        JsonObject sel = null;
        for (JsonObject v : list(d, "vehicles")) if (v.get("is_selected").getAsInt() == 1) sel = v;
        o.add("service", sel == null ? JsonNull.INSTANCE : vehicle(d, sel));
        return o;
    }

    private JsonObject docs(JsonObject d, String type, String vid) {
        boolean veh = "vehicle".equals(type);
        if (veh && vid == null) for (JsonObject v : list(d, "vehicles")) if (v.get("is_selected").getAsInt() == 1) vid = str(v, "id");
        JsonArray docs = new JsonArray(), vs = new JsonArray();
        for (JsonObject x : list(d, "documents"))
            if ((veh ? "vehicle" : "driver").equals(str(x, "type")) && (!veh || Objects.equals(vid, str(x, "vehicle_id")))) docs.add(x.deepCopy());
        for (JsonObject v : list(d, "vehicles")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(v, "id"));
            o.addProperty("name", str(v, "service_model") + " (" + str(v, "service_number") + ")");
            vs.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("documents", docs);
        r.add("vehicles", vs);
        return r;
    }

    private JsonObject vehicle(JsonObject d, JsonObject v) {
        JsonObject o = v.deepCopy();
        o.add("provider_id", d.get("id"));
        JsonObject st = byId(list(db, "services"), str(v, "service_type_id"));
        o.add("service_type", st == null ? JsonNull.INSTANCE : st.deepCopy());
        return o;
    }

    private JsonObject vehicles(JsonObject d) {
        JsonArray a = new JsonArray();
        for (JsonObject v : list(d, "vehicles")) a.add(vehicle(d, v));
        JsonObject r = new JsonObject();
        r.add("vehicles", a);
        return r;
    }

    private JsonObject selectVehicle(JsonObject d, String id) {
        JsonObject v = byId(list(d, "vehicles"), id);
        if (v == null) throw new Fail(422, "Vehicle not found");
        for (JsonObject x : list(d, "vehicles")) x.addProperty("is_selected", x == v ? 1 : 0);
        JsonObject r = msg("Vehicle selected");
        r.add("vehicle", vehicle(d, v));
        return r;
    }

    private JsonObject deleteVehicle(JsonObject d, String id) {
        JsonObject v = byId(list(d, "vehicles"), id);
        if (v == null) throw new Fail(422, "Vehicle not found");
        if (v.get("is_selected").getAsInt() == 1) throw new Fail(422, "The selected vehicle can't be deleted");
        removeWhere(d.getAsJsonArray("vehicles"), x -> x == v);
        removeWhere(d.getAsJsonArray("documents"), x -> id.equals(str(x, "vehicle_id")));
        return msg("Vehicle deleted");
    }

    private JsonObject createVehicle(JsonObject d, JsonObject p) {
        String st = str(p, "service_type_id"), model = str(p, "vehicle_model"), num = str(p, "vehicle_number"), w = str(p, "vweight");
        if (st == null || byId(list(db, "services"), st) == null) throw new Fail(422, "The selected service type is invalid.");
        if (model == null || model.isEmpty()) throw new Fail(422, "The vehicle model field is required.");
        if (num == null || num.isEmpty()) throw new Fail(422, "The vehicle number field is required.");
        if (w != null && !w.isEmpty() && number(w) == null) throw new Fail(422, "The vehicle weight must be a number.");
        int max = 0;
        for (JsonObject x : list(db, "drivers")) for (JsonObject v : list(x, "vehicles")) max = Math.max(max, v.get("id").getAsInt());
        JsonObject v = new JsonObject();
        v.addProperty("id", max + 1);
        v.addProperty("service_type_id", Integer.parseInt(st));
        v.addProperty("service_model", model);
        v.addProperty("service_number", num);
        if (w != null && !w.isEmpty()) v.addProperty("vweight", number(w));
        v.addProperty("is_selected", 0);
        v.addProperty("is_approved", 0);
        v.addProperty("status", "pending");
        d.getAsJsonArray("vehicles").add(v);
        JsonObject r = msg("Vehicle added");
        r.add("vehicle", vehicle(d, v));
        return r;
    }

    private JsonObject shareWallet(JsonObject d, JsonObject p) {
        String mobile = str(p, "mobile");
        if (mobile == null && str(p, "phone") != null) mobile = Objects.toString(str(p, "country_code"), "") + str(p, "phone");
        JsonObject to = null;
        for (JsonObject x : list(db, "drivers")) if (str(x, "mobile").equals(mobile)) to = x;
        if (to == null || to == d) throw new Fail(400, "Invalid phone number");
        BigDecimal amt = number(str(p, "amount")), bal = d.get("wallet_balance").getAsBigDecimal();
        if (amt == null || amt.signum() <= 0 || amt.compareTo(bal) > 0) throw new Fail(422, "Invalid amount");
        d.addProperty("wallet_balance", bal.subtract(amt));
        to.addProperty("wallet_balance", to.get("wallet_balance").getAsBigDecimal().add(amt));
        JsonObject r = msg("Amount transferred");
        r.addProperty("wallet", money(bal.subtract(amt)));
        return r;
    }

    private JsonObject pending(JsonObject d) {
        JsonArray a = new JsonArray();
        for (JsonObject q : list(db, "requests")) {
            if (answerOf(d, str(q, "id")) != null) continue;
            JsonObject o = new JsonObject();
            o.add("request", q.deepCopy());
            a.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("requests", a);
        return r;
    }

    private BigDecimal offer(JsonObject p) {
        BigDecimal v = number(str(p, "offer_price"));
        if (v == null || v.signum() <= 0) throw new Fail(422, "Invalid offer price");
        return v;
    }

    /** Records this driver's answer to a request (replacing an earlier one); the request leaves its pending list. */
    private JsonObject answer(JsonObject d, String reqId, String action, BigDecimal price, int missing, String message) {
        if (reqId == null || byId(list(db, "requests"), reqId) == null) throw new Fail(missing, "Request not found");
        JsonArray answers = db.getAsJsonArray("answers");
        JsonObject old = answerOf(d, reqId);
        removeWhere(answers, x -> x == old);
        JsonObject a = new JsonObject();
        a.add("driver_id", d.get("id"));
        a.addProperty("request_id", Integer.parseInt(reqId));
        a.addProperty("action", action);
        if (price != null) a.addProperty("offer_price", price);
        answers.add(a);
        return msg(message);
    }

    private JsonArray tripAnswer(JsonObject d, String reqId, String status) {
        answer(d, reqId, status, null, 404, null);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(reqId));
        o.addProperty("status", status);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private JsonObject answerOf(JsonObject d, String reqId) {
        for (JsonObject a : list(db, "answers"))
            if (str(a, "driver_id").equals(str(d, "id")) && str(a, "request_id").equals(reqId)) return a;
        return null;
    }

    private JsonObject settings() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("settings").entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("key", e.getKey());
            o.add("value", e.getValue());
            a.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("data", a);
        return r;
    }

    private JsonObject services() {
        JsonArray a = new JsonArray();
        for (JsonObject s : list(db, "services")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(s, "id"));
            o.add("name", s.get("name"));
            a.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("serviceslist", a);
        return r;
    }

    private JsonObject notifications(JsonObject d) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.addProperty("message", "");
        r.add("notifications", d.getAsJsonArray("notifications").deepCopy());
        return r;
    }

    private JsonObject deleteNotifications(JsonObject d, String id) {
        removeWhere(d.getAsJsonArray("notifications"), n -> id == null || id.isEmpty() || id.equals(str(n, "id")));
        JsonObject r = new JsonObject();
        r.addProperty("status", "success");
        r.addProperty("message", "Notification deleted");
        return r;
    }

    // ---- helpers ----

    /** The request's path below /api/provider/ without trailing slashes, or null outside it. */
    private static String endpoint(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.startsWith("/api/provider/") ? path.substring("/api/provider/".length()).replaceAll("/+$", "") : null;
    }

    /** The driver owning the request's valid token, else 401. */
    private JsonObject me() {
        JsonElement t = curTok == null ? null : db.getAsJsonObject("tokens").get(curTok);
        JsonObject d = t == null || t.getAsJsonObject().get("expired").getAsBoolean() ? null
                : byId(list(db, "drivers"), str(t.getAsJsonObject(), "driver_id"));
        if (d == null) throw new Fail(401, "Unauthenticated.");
        return d;
    }

    private String issue(JsonObject d) {
        String t = token();
        JsonObject o = new JsonObject();
        o.add("driver_id", d.get("id"));
        o.addProperty("expired", false);
        db.getAsJsonObject("tokens").add(t, o);
        return t;
    }

    private String token() {
        byte[] b = new byte[24];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Request parameters: the JSON (or form) body, plus query parameters not already in it. */
    private static JsonObject params(String query, String body, String type) {
        JsonObject p = new JsonObject();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(body, p);
        else if (!body.trim().isEmpty()) {
            try {
                JsonElement e = GSON.getAdapter(JsonElement.class).fromJson(body); // strict, unlike JsonParser
                if (e == null || !e.isJsonObject()) throw new Fail(400, "Malformed JSON body: an object is expected");
                p = e.getAsJsonObject();
            } catch (IOException | JsonParseException | IllegalStateException e) {
                throw new Fail(400, "Malformed JSON body");
            }
        }
        JsonObject q = new JsonObject();
        form(query, q);
        for (Map.Entry<String, JsonElement> e : q.entrySet()) if (!p.has(e.getKey())) p.add(e.getKey(), e.getValue());
        return p;
    }

    private static void form(String s, JsonObject into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            into.addProperty(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString().trim();
    }

    private static BigDecimal number(String s) {
        try { return s == null ? null : new BigDecimal(s); } catch (NumberFormatException e) { return null; }
    }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static JsonObject msg(String m) {
        JsonObject o = new JsonObject();
        o.addProperty("message", m);
        return o;
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonObject byId(List<JsonObject> l, String id) {
        for (JsonObject o : l) if (id != null && id.equals(str(o, "id"))) return o;
        return null;
    }

    private static void removeWhere(JsonArray a, Predicate<JsonObject> p) {
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i).getAsJsonObject())) a.remove(i);
    }
}
