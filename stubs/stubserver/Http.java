/*
 * Stand-in for the app's backend (part of the stand-in server): the HTTP front on 127.0.0.1:9527.
 * It reads query strings and forms, decrypts requestData, checks the MD5 sign, wraps replies in
 * the {code,msg,data} envelope, and serves the RTC signalling of the Agora stand-in and the
 * landing page of QR codes and invite links.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvetra.net.http.utils.MD5Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Http {
    static final int PORT = 9527;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Api api;
    private final String signKey;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    /** RTC channels: channel -> uids in it, and the channel's event log. */
    private final Map<String, List<String>> rtcUsers = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> rtcEvents = new LinkedHashMap<>();
    private long rtcSeq;

    Http(Api api, String signKey) throws IOException {
        this.api = api;
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(StubServer.HOST, PORT), 64);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The contract's sign over every received parameter except sign. */
    String sign(Map<String, String> params, String path) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                s.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        s.append(signKey).append(path.substring(path.lastIndexOf('/') + 1));
        return MD5Util.Md5(s.toString().replace("+", "%20")).toUpperCase();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                params.putAll(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("rtc-stub/")) {
                reply(ex, 200, "application/json", GSON.toJson(rtc(path.substring(9), params)));
                return;
            }
            if (path.equals("blog")) {
                // The page the app's blog host discovery reads: it names this server's API host.
                reply(ex, 200, "text/html", "<html><body>api http://" + StubServer.HOST + "</body></html>");
                return;
            }
            if (path.equals("share/qr")) {
                reply(ex, 200, "text/plain", "open this link in the app");
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Object out = envelope(path, params, "http://" + (host == null ? StubServer.HOST + ":" + PORT : host) + "/");
            reply(ex, 200, "application/json", GSON.toJson(out));
        } catch (Exception e) {
            StubServer.log("http error: " + e);
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private Object envelope(String path, Map<String, String> params, String base) {
        int code = 1;
        String msg = "success";
        Object data = null;
        if (params.containsKey("requestData")) {
            String plain = StubServer.desDecode(params.get("requestData"));
            params = parseQuery(plain);
        }
        if (!sign(params, path).equals(params.get("sign"))) {
            code = 31;
            msg = "签名错误";
        } else {
            try {
                data = api.call(path, params, base);
            } catch (Api.ApiError e) {
                code = e.code;
                msg = e.getMessage();
            }
        }
        if (code != 1) {
            StubServer.log(path + " -> " + code + " " + msg);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- RTC signalling ----

    private static Object uidValue(String uid) {
        return uid.matches("\\d{1,18}") ? (Object) Long.parseLong(uid) : uid;
    }

    private synchronized Object rtc(String op, Map<String, String> p) {
        String channel = p.getOrDefault("channel", "");
        String uid = p.getOrDefault("uid", "");
        List<String> users = rtcUsers.computeIfAbsent(channel, k -> new ArrayList<>());
        List<Object[]> events = rtcEvents.computeIfAbsent(channel, k -> new ArrayList<>());
        Map<String, Object> out = new LinkedHashMap<>();
        switch (op) {
            case "join": {
                List<Object> others = new ArrayList<>();
                for (String u : users) {
                    if (!u.equals(uid)) {
                        others.add(uidValue(u));
                    }
                }
                out.put("users", others);
                if (!users.contains(uid)) {
                    users.add(uid);
                    events.add(new Object[]{rtcSeq++, "join", uid});
                }
                break;
            }
            case "leave":
                if (users.remove(uid)) {
                    events.add(new Object[]{rtcSeq++, "leave", uid});
                }
                if (users.isEmpty()) {
                    events.clear();
                }
                break;
            case "events": {
                long since = 0;
                try {
                    since = Long.parseLong(p.getOrDefault("since", "0"));
                } catch (NumberFormatException ignored) {
                }
                List<Object> list = new ArrayList<>();
                for (Object[] e : events) {
                    if ((long) e[0] >= since && !uid.equals(e[2])) {
                        Map<String, Object> ev = new LinkedHashMap<>();
                        ev.put("type", e[1]);
                        ev.put("uid", uidValue((String) e[2]));
                        list.add(ev);
                    }
                }
                out.put("next", rtcSeq);
                out.put("events", list);
                break;
            }
            default:
                out.put("error", "unknown");
        }
        return out;
    }
}
