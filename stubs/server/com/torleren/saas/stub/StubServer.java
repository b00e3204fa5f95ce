/*
 * Stand-in for the app's backend (<host>/index.php/Api/<Controller>/<action>): a small HTTP server
 * on com.sun.net.httpserver with its state in memory (Db), seeded from seed.json. Not the real
 * backend: it answers what the app calls, in the shape its callers read.
 * Every API call is a form POST, checked for `sign` (SecretGenerator's rule) and, but for login, for
 * a session_id that login handed out; the reply is {"code":0,"msg":…,"data":…}, code 0 = success.
 * Web pages (GET) answer plain HTML; a page reads the session from its path where it needs one. Run alone: StubServer.main([port]).
 */
package com.torleren.saas.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torleren.saas.network.volley.SecretGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    static final String API = "/index.php/Api/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StubServer running;

    /** An API action: returns the reply's data, or throws Fail. */
    public interface Api {
        JsonElement handle(Req req) throws Exception;
    }

    /** A web page: returns its HTML; req.operator is null without a known session. */
    public interface Page {
        String render(Req req);
    }

    /** A refused call: the reply's code and msg. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: its params, and the operator and merchant of its session (null before login). */
    public static class Req {
        public final Map<String, String> params;
        public JsonObject operator;
        public JsonObject merchant;

        Req(Map<String, String> params) {
            this.params = params;
        }

        /** A param that must be there. */
        public String get(String name) throws Fail {
            String value = params.get(name);
            if (value == null) {
                throw new Fail(2, "缺少参数 " + name);
            }
            return value;
        }

        public String opt(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        public String merchantId() {
            return Db.str(merchant, "id");
        }
    }

    public final Db db;
    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();

    public StubServer(int port) throws IOException {
        db = Db.seeded();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        AccountApi.register(this);
        SaleApi.register(this);
        CardApi.register(this);
        StoreApi.register(this);
        FinanceApi.register(this);
        InsuranceApi.register(this);
    }

    /** "Controller/action" → an API action. */
    public void api(String route, Api api) {
        apis.put(route, api);
    }

    /** "Controller/action" → a web page; the path may go on with /session_id/<id> or other pairs. */
    public void page(String route, Page page) {
        pages.put(route, page);
    }

    public void start() {
        http.start();
    }

    /** This server's API base (http://127.0.0.1:<port>/index.php/Api/), for URLs that lead back to it. */
    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    public void stop() {
        http.stop(0);
    }

    /** The server the tests and the start use, on the port of the system property saas.server; started once per JVM. */
    public static synchronized StubServer startForTests() throws IOException {
        if (running == null) {
            String url = System.getProperty("saas.server", "http://127.0.0.1:18081");
            running = new StubServer(URI.create(url).getPort());
            running.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        new StubServer(port).start();
        System.out.println("stub server on http://127.0.0.1:" + port + API);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        String route = path.startsWith(API) ? path.substring(API.length()) : path;
        String[] parts = route.split("/");
        String key = parts.length >= 2 ? parts[0] + "/" + parts[1] : route;
        for (int i = 2; i + 1 < parts.length; i += 2) {
            params.put(URLDecoder.decode(parts[i], "UTF-8"), URLDecoder.decode(parts[i + 1], "UTF-8"));
        }
        Req req = new Req(params);
        String body;
        String type;
        synchronized (db) {
            if (pages.containsKey(key)) {
                type = "text/html; charset=utf-8";
                sessionOf(req);
                body = pages.get(key).render(req);
            } else {
                type = "application/json; charset=utf-8";
                body = GSON.toJson(call(key, req));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject call(String key, Req req) {
        JsonObject reply = new JsonObject();
        try {
            Api api = apis.get(key);
            if (api == null) {
                throw new Fail(404, "没有这个接口 " + key);
            }
            String sign = req.params.get("sign");
            if (sign == null || !sign.equals(SecretGenerator.getSecretKey(req.params))) {
                throw new Fail(101, "签名错误");
            }
            if (!key.equals("Operator/login") && !sessionOf(req)) {
                throw new Fail(102, "登录已失效，请重新登录");
            }
            JsonElement data = api.handle(req);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "成功");
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
            reply.add("data", JsonNull.INSTANCE);
        } catch (Exception e) {
            reply.addProperty("code", 500);
            reply.addProperty("msg", String.valueOf(e));
            reply.add("data", JsonNull.INSTANCE);
        }
        return reply;
    }

    /** Fills the operator and merchant of the call's session_id; false when the session is unknown. */
    private boolean sessionOf(Req req) {
        req.operator = sessions.get(req.params.get("session_id"));
        if (req.operator == null) {
            return false;
        }
        req.merchant = db.byId("merchants", Db.str(req.operator, "merchant_id"));
        return true;
    }

    /** A plain page. */
    public static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
