/*
 * Stand-in replacement for the booking server, used for running and testing the app.
 * Plain HTTP on loopback only: POST /api/ takes the app's JSON envelope; /pay/ is a stand-in for
 * the card gateway, which declines every payment unless a test calls setPaymentsApproved(true);
 * /masterpass/ goes to the wallet stand-in (Wallet), which makes no payment.
 *
 * Run: java -cp <classes>:<gson jar> stubs.server.BookingServer [port (8090)] [data file (stubs/booking-server/data.json)]
 */
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;

import stubs.server.Api.*;
import stubs.server.Model.*;

public final class BookingServer {
    public static final String DEFAULT_DATA = "stubs/booking-server/data.json";

    private final Api api;
    private final Wallet wallet;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private String lastCaptchaToken;
    /** "action -> result_code" of every envelope served, in order. */
    private final List<String> served = new ArrayList<String>();
    private volatile String lastLang;
    /** Earlier replies by request_id, for answer_again. */
    private final Map<String, JsonObject> replies = new LinkedHashMap<String, JsonObject>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, JsonObject> eldest) {
            return size() > 200;
        }
    };

    private BookingServer(Api api, int port) throws IOException {
        this.api = api;
        this.wallet = new Wallet(api);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static BookingServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_DATA));
    }

    public static BookingServer start(int port, Path dataFile) throws IOException {
        Reader in = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            return new BookingServer(new Api(new Gson().fromJson(in, Model.Data.class)), port);
        } finally {
            in.close();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test-only hooks (not reachable through HTTP, except the time_stop one) ----

    /** When true the stand-in card gateway approves payments and pay_result marks orders paid. Default false. */
    public void setPaymentsApproved(boolean approved) {
        synchronized (api) { api.paymentsApproved = approved; }
    }

    /** The planned site stop sent as time_stop ("yyyy-MM-dd HH:mm:ss", or "" for none); also the action admin_time_stop. */
    public void setTimeStop(String timeStop) {
        synchronized (api) { api.timeStop = timeStop == null ? "" : timeStop; }
    }

    /** When true, reserve, booking, roundtrip and user_profile_update ask for a captcha answer. */
    public void setCaptchaRequired(boolean required) {
        synchronized (api) { api.captchaRequired = required; }
    }

    /** The answer of the captcha issued last, or null. */
    public String lastCaptchaAnswer() {
        synchronized (api) { return lastCaptchaToken == null ? null : api.captchas.get(lastCaptchaToken); }
    }

    /** The one-time or SMS code the wallet stand-in sent last (also printed in its log), or null. */
    public String lastWalletCode() {
        synchronized (api) { return wallet.lastCode(); }
    }

    /** The "lang" of the last envelope received, or null before any. */
    public String lastLang() {
        return lastLang;
    }

    /** Moves the server clock forward (e.g. past a 15-minute hold). */
    public void advanceClock(long minutes) {
        synchronized (api) { api.clockShift = api.clockShift.plus(Duration.ofMinutes(minutes)); }
    }

    /** Forgets every session token, as when they expire: later calls needing login get 30033. */
    public void expireSessions() {
        synchronized (api) { api.sessions.clear(); }
    }

    /** "action -> result_code" of every envelope served so far, in order. */
    public List<String> served() {
        synchronized (api) { return new ArrayList<String>(served); }
    }

    /** Sets the percent of a train's seats that other passengers hold (100: the train is full). */
    public void setOccupancy(String train, int percent) {
        synchronized (api) {
            for (TrainDef t : api.data.trains) if (t.number.equals(train)) t.occupancy = percent;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
            if (path.startsWith("/pay/")) {
                reply = gateway(path, "POST".equalsIgnoreCase(ex.getRequestMethod()));
                type = reply.startsWith("<") ? "text/html; charset=utf-8" : type;
            } else if (path.contains("masterpass")) {
                synchronized (api) {
                    api.purge();
                    reply = wallet.handle(path, ex.getRequestHeaders().getFirst("Cookie"), body).toString();
                }
            } else {
                reply = api(body, host).toString();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = "{\"result_code\":4300,\"msg\":\"server error\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** One envelope in, one envelope out; errors travel as data.result_code. */
    JsonObject api(String body, String host) {
        JsonObject env;
        try {
            JsonElement e = JsonParser.parseString(body);
            env = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            env = new JsonObject();
        }
        Req r = new Req();
        r.action = Api.str(env, "tran_id");
        r.lang = Api.str(env, "lang") == null ? "uk" : Api.str(env, "lang");
        lastLang = Api.str(env, "lang");
        r.token = Api.str(env, "access_token") == null || Api.str(env, "access_token").isEmpty() ? null : Api.str(env, "access_token");
        r.tag = Api.str(env, "order_id");
        r.host = host;
        if (env.get("data") != null && env.get("data").isJsonObject()) {
            r.data = env.getAsJsonObject("data");
        }
        JsonObject out = new JsonObject();
        for (String k : new String[]{"tran_id", "lang", "request_id", "version", "order_id", "access_token"}) {
            if (Api.str(env, k) != null) {
                out.addProperty(k, Api.str(env, k));
            }
        }
        JsonObject data;
        synchronized (api) {
            api.purge();
            if ("answer_again".equals(r.action)) {
                JsonObject old = replies.get(Api.str(r.data, "request_id"));
                if (old != null) {
                    old = old.deepCopy();
                    stamp(old);
                    return old;
                }
                data = new JsonObject();
                data.addProperty("result_code", 400);
                data.addProperty("msg", "no earlier reply with that request_id");
            } else {
                try {
                    data = api.handle(r);
                } catch (Fail f) {
                    data = new JsonObject();
                    data.addProperty("result_code", f.code);
                    data.addProperty("msg", r.top.has("message") ? r.top.get("message").getAsString() : f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    data = new JsonObject();
                    data.addProperty("result_code", 400);
                    data.addProperty("msg", "cannot handle this request: " + e);
                }
                if ("get_captcha".equals(r.action)) {
                    lastCaptchaToken = r.top.get("access_token").getAsString();
                }
            }
            if (!data.has("result_code")) {
                data.addProperty("result_code", 0);
            }
            for (Map.Entry<String, JsonElement> e : r.top.entrySet()) {
                out.add(e.getKey(), e.getValue());
            }
            out.add("data", data);
            stamp(out);
            if (Api.str(env, "request_id") != null) {
                replies.put(Api.str(env, "request_id"), out.deepCopy());
            }
        }
        System.out.println("[booking-server] " + r.action + " -> " + data.get("result_code"));
        synchronized (api) { served.add(r.action + " -> " + data.get("result_code")); }
        return out;
    }

    private void stamp(JsonObject out) {
        out.addProperty("datetime_utc", Api.DT.format(LocalDateTime.ofInstant(api.now(), ZoneOffset.UTC)));
        out.addProperty("time_stop", api.timeStop);
    }

    /**
     * The card gateway stand-in. GET or POST /pay/{order} is a payment attempt; GET /pay/{order}/status
     * tells the result as {"result_code","msg"}: 0 paid, 30022 declined. A POST (a browser form) gets an
     * HTML page that moves on to the status URL.
     */
    private String gateway(String path, boolean post) {
        String[] p = path.split("/");
        String id = p.length > 2 ? p[2] : "";
        int code;
        synchronized (api) {
            api.purge();
            Order o = api.orders.get(id);
            boolean paid = o != null ? (p.length > 3 && "status".equals(p[3]) ? o.paid : api.pay(o)) : api.paymentsApproved;
            code = o == null && !"test".equals(id) ? 30023 : paid ? 0 : 30022;
        }
        String msg = code == 0 ? "Payment accepted" : code == 30022 ? "Payment declined by the stand-in gateway" : "Unknown order";
        return post ? "<html><head><meta http-equiv=\"refresh\" content=\"1;url=/pay/" + id + "/status\"></head><body><p>"
            + msg + "</p></body></html>" : api.o("result_code", code, "msg", msg).toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        BookingServer s = start(port, data);
        System.out.println("[booking-server] stand-in booking server on http://127.0.0.1:" + s.port() + "/api/ (data " + data + ")");
    }
}
