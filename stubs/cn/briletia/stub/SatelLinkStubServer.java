/*
 * Stand-in for the SatelLink ad server (cn.briletia.gumpert.advertisment.net.SatelLinkApiService), run on this
 * machine. POST {media}/{position} answers {ret, message, bids} with the position's ads from satellink-ads.json
 * (resources, same package; ret -1 for other positions), after checking X-Satel-Authorization as
 * SatelLinkRequestInterceptor signs it. The ads' trackers, images and landing pages point back here; tracker
 * hits are counted for tests.
 */
package cn.briletia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SatelLinkStubServer {

    /** App key -> secret, as in res/values/strings.xml (satellink_key/_secret, satellink_test_key/_secret). */
    static final Map<String, String> SECRETS = new HashMap<>();
    static {
        SECRETS.put("martin_key", "martin_secret");
        SECRETS.put("martin_test_key", "martin_test_secret");
    }

    /** A 1x1 PNG for every ad image. */
    static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static HttpServer server;
    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    private static volatile Map<String, String> lastForm = new HashMap<>();

    private SatelLinkStubServer() {
    }

    /** @return the port it listens on (a free one when port is 0) */
    public static synchronized int start(int port) throws IOException {
        stop();
        JsonObject ads = JsonParser.parseString(resource("satellink-ads.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ads/", exchange -> handleAds(exchange, ads));
        server.createContext("/", exchange -> handleStatic(exchange, HITS));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        HITS.clear();
        lastForm = new HashMap<>();
    }

    /** How often /track/{event}/{bidId} was called, e.g. trackerHits("show", "sl-pic-1"). */
    public static int trackerHits(String event, String bidId) {
        AtomicInteger count = HITS.get(event + "/" + bidId);
        return count == null ? 0 : count.get();
    }

    /** Form fields of the last accepted ad request. */
    public static Map<String, String> lastForm() {
        return lastForm;
    }

    private static void handleAds(HttpExchange exchange, JsonObject ads) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String auth = exchange.getRequestHeaders().getFirst("X-Satel-Authorization");
        if (!signed(auth, exchange, exchange.getRequestHeaders().getFirst("P-Date"), body.length)) {
            send(exchange, 401, "application/json", "{\"ret\":-1,\"message\":\"invalid signature\"}");
            return;
        }
        // /ads/{media}/{position}
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 4) {
            send(exchange, 404, "application/json", "{\"ret\":-1,\"message\":\"no such position\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        form.put("media", parts[2]);
        form.put("position", parts[3]);
        lastForm = form;
        if (!ads.has(parts[3])) {
            send(exchange, 200, "application/json", "{\"ret\":-1,\"message\":\"no such position\"}");
            return;
        }
        JsonArray bids = ads.getAsJsonArray(parts[3]);
        JsonObject response = new JsonObject();
        response.addProperty("ret", 0);
        response.addProperty("message", "ok");
        response.add("bids", bids);
        send(exchange, 200, "application/json", response.toString().replace("{host}", host(exchange)));
    }

    /** Trackers are counted, images answer a pixel, anything else a small landing page. */
    static void handleStatic(HttpExchange exchange, Map<String, AtomicInteger> hits) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/track/")) {
            hits.computeIfAbsent(path.substring("/track/".length()), key -> new AtomicInteger()).incrementAndGet();
            send(exchange, 200, "text/plain", "");
        } else if (path.startsWith("/img/")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, PIXEL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PIXEL);
            }
        } else {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h3>" + path + "</h3></body></html>");
        }
    }

    /** X-Satel-Authorization = key:md5(METHOD&path&P-Date&bodyLength&md5(secret)) */
    static boolean signed(String auth, HttpExchange exchange, String date, int length) {
        if (auth == null || auth.indexOf(':') < 0) return false;
        String secret = SECRETS.get(auth.substring(0, auth.indexOf(':')));
        return secret != null && auth.substring(auth.indexOf(':') + 1).equals(md5(exchange.getRequestMethod() + "&"
                + exchange.getRequestURI().getRawPath() + "&" + date + "&" + length + "&" + md5(secret)));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String host(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    static String resource(String name) throws IOException {
        try (InputStream in = SatelLinkStubServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
