/*
 * Stand-in for the app's own backend server, which can't be had. A small HTTP server on
 * 127.0.0.1 that keeps real state in memory (Backend) and answers every request the app makes:
 * the app API under the paths of AppConfig's getters and the Retrofit interfaces, uploaded and
 * downloaded files (including S3 path-style PUTs of the upload client), and the pub/sub
 * subscribe/publish calls of the PubNub client (PubSub) when its origin points here.
 *
 * Start: main(port [seedFile]) or, in-process, StandInServer.start(port, seedFile) / stop().
 * Port 0 binds any free port; getPort() and getBaseUrl() tell which. Seed data comes only from
 * the seed file (default stubs/server/seed.json, or the system property familyapp.server.seed)
 * and from the server's own requests.
 */
package com.dorderia.familyapp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int DEFAULT_PORT = 8090;
    public static final String SEED_PROPERTY = "familyapp.server.seed";
    public static final String PORT_PROPERTY = "familyapp.server.port";
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    private static StandInServer running;

    final HttpServer http;
    final ExecutorService executor;
    final Backend backend;
    final PubSub pubSub;

    StandInServer(int port, String seedFile) throws IOException {
        pubSub = new PubSub();
        backend = new Backend(pubSub);
        if (seedFile != null) {
            File seed = new File(seedFile);
            if (seed.isFile()) {
                try {
                    backend.loadSeed(seed);
                } catch (Exception e) {
                    throw new IOException("Cannot read seed file " + seed, e);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the server once per process; a second call returns the running one.
     */
    public static synchronized StandInServer start(int port, String seedFile) throws IOException {
        if (running == null) {
            running = new StandInServer(port, seedFile);
        }
        return running;
    }

    public static synchronized StandInServer start(int port) throws IOException {
        return start(port, System.getProperty(SEED_PROPERTY, DEFAULT_SEED));
    }

    public static synchronized void stop() {
        if (running != null) {
            running.pubSub.close();
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static synchronized StandInServer current() {
        return running;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public Backend getBackend() {
        return backend;
    }

    public PubSub getPubSub() {
        return pubSub;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        String seed = args.length > 1 ? args[1] : System.getProperty(SEED_PROPERTY, DEFAULT_SEED);
        StandInServer server = start(port, seed);
        System.out.println("Stand-in server listening on " + server.getBaseUrl());
    }

    /* -----------------------------
     * Requests and responses
     * ----------------------------- */

    /**
     * One request: path, query, headers, raw body, and every parameter of the query, a form body
     * or a JSON body (with a nested "model" object lifted to the top) by lower-case name.
     */
    public static class Req {
        public String method;
        public String path;
        public String rawQuery;
        public Headers headers;
        public byte[] body;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, JsonElement> params = new LinkedHashMap<>();
        final Map<String, JsonElement> exact = new LinkedHashMap<>();

        void put(String name, JsonElement value) {
            exact.put(name, value);
            params.put(name.toLowerCase(Locale.ROOT), value);
        }

        /**
         * A parameter by its exact name, else by its name in any case; "" when absent.
         */
        public String param(String name) {
            JsonElement e = element(name);
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public JsonElement element(String name) {
            JsonElement e = exact.get(name);
            return e != null ? e : params.get(name.toLowerCase(Locale.ROOT));
        }

        public String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v;
        }

        /**
         * Absolute URL on this server for a path like "/files/a.png"; other values are returned
         * unchanged.
         */
        public String abs(String url) {
            if (url == null || !url.startsWith("/")) {
                return url == null ? "" : url;
            }
            String host = header("Host");
            return "http://" + (host.isEmpty() ? "127.0.0.1" : host) + url;
        }

        /**
         * The access code from the "token"/"AccessCode"/"Authorization" header or the body.
         */
        public String token() {
            for (String h : new String[]{"token", "AccessCode", "Authorization"}) {
                String v = header(h);
                if (!v.isEmpty()) {
                    return v.startsWith("Bearer ") ? v.substring(7) : v;
                }
            }
            String v = param("AccessCode");
            return v.isEmpty() ? param("token") : v;
        }
    }

    public static class Resp {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(JsonElement json) {
            Resp r = new Resp();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp text(int status, String contentType, String text) {
            Resp r = new Resp();
            r.status = status;
            r.contentType = contentType;
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Resp resp;
        try {
            Req req = read(exchange);
            resp = pubSub.handle(req);
            if (resp == null) {
                resp = backend.handle(req);
            }
            if (resp == null) {
                resp = backend.files.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", resp.contentType);
        // The app's local H5 pages (file://) call the API from the web view.
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
        if (!head && resp.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(resp.body);
            out.close();
        }
        exchange.close();
    }

    static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getRawPath();
        req.rawQuery = exchange.getRequestURI().getRawQuery();
        req.headers = exchange.getRequestHeaders();
        req.body = readAll(exchange.getRequestBody());
        parseForm(req.rawQuery, req.query);
        for (Map.Entry<String, String> q : req.query.entrySet()) {
            req.put(q.getKey(), new JsonPrimitive(q.getValue()));
        }
        String type = req.header("Content-Type").toLowerCase(Locale.ROOT);
        String text = new String(req.body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    putAll(req, json.getAsJsonObject());
                }
            } catch (Exception ignored) {
                // not JSON after all
            }
        } else if (type.contains("x-www-form-urlencoded") || (type.isEmpty() && text.contains("="))) {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(text, form);
            for (Map.Entry<String, String> f : form.entrySet()) {
                req.put(f.getKey(), new JsonPrimitive(f.getValue()));
            }
        }
        return req;
    }

    static void putAll(Req req, JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            req.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getKey().equalsIgnoreCase("model") && e.getValue().isJsonObject()) {
                putAll(req, e.getValue().getAsJsonObject());
            }
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
