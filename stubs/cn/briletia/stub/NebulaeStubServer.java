/*
 * Stand-in for the Nebulae ad mediation server (cn.briletia.core.nebulae.net.NebulaeApiService), run on this
 * machine. Answers POST sdk/appid/{media}, sdk/config/{appId}/{alias}, sdk/ad/{appId}/{position} and
 * sdk/statistics/{appId}/{position} from nebulae.json (resources, same package; "default" for other aliases).
 * Bodies are gzip JSON as NebulaeRequestInterceptor sends them; X-Sdk-Authorization is checked against the
 * uncompressed length. Trackers, images and landing pages point back here; tracker hits are counted for tests.
 */
package cn.briletia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public final class NebulaeStubServer {

    private static HttpServer server;
    private static final Map<String, List<String>> STATISTICS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    private static final Map<String, String> CONFIG_REQ_IDS = new ConcurrentHashMap<>();

    private NebulaeStubServer() {
    }

    /** @return the port it listens on (a free one when port is 0) */
    public static synchronized int start(int port) throws IOException {
        stop();
        JsonObject data = JsonParser.parseString(SatelLinkStubServer.resource("nebulae.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/", exchange -> handle(exchange, data));
        server.createContext("/", exchange -> SatelLinkStubServer.handleStatic(exchange, HITS));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        STATISTICS.clear();
        HITS.clear();
        CONFIG_REQ_IDS.clear();
    }

    /** How often /track/{event}/{bidId} was called, e.g. trackerHits("show", "nb-splash-1"). */
    public static int trackerHits(String event, String bidId) {
        AtomicInteger count = HITS.get(event + "/" + bidId);
        return count == null ? 0 : count.get();
    }

    /** The statistics JSON reported for a position, oldest first. */
    public static List<String> statistics(String position) {
        return STATISTICS.getOrDefault(position, new CopyOnWriteArrayList<>());
    }

    /** The req_id that the last config request for an alias sent. */
    public static String configReqId(String alias) {
        return CONFIG_REQ_IDS.get(alias);
    }

    private static void handle(HttpExchange exchange, JsonObject data) throws IOException {
        byte[] json = SatelLinkStubServer.readAll(new GZIPInputStream(
                new ByteArrayInputStream(SatelLinkStubServer.readAll(exchange.getRequestBody()))));
        if (!SatelLinkStubServer.signed(exchange.getRequestHeaders().getFirst("X-Sdk-Authorization"), exchange,
                exchange.getRequestHeaders().getFirst("P-Date"), json.length)) {
            SatelLinkStubServer.send(exchange, 401, "application/json", "{\"status\":401,\"detail\":\"invalid signature\"}");
            return;
        }
        JsonObject form = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        // /sdk/{action}/{media} or /sdk/{action}/{appId}/{alias or position}
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String action = parts.length > 3 ? parts[2] : "";
        JsonObject response = new JsonObject();
        if (action.equals("appid") && parts.length == 4) {
            JsonElement appIds = data.getAsJsonObject("appids").get(parts[3]);
            response.addProperty("ret", appIds == null ? -1 : 0);
            response.addProperty("message", appIds == null ? "unknown media" : "ok");
            response.add("appids", appIds);
        } else if (parts.length != 5 || !appIds(data).contains(parts[3])) {
            SatelLinkStubServer.send(exchange, 404, "application/json", "{\"status\":404,\"detail\":\"unknown app\"}");
            return;
        } else if (action.equals("config")) {
            CONFIG_REQ_IDS.put(parts[4], form.has("req_id") ? form.get("req_id").getAsString() : "");
            JsonObject configs = data.getAsJsonObject("configs");
            response.addProperty("ret", 0);
            response.addProperty("detail", "ok");
            response.add("configs", configs.has(parts[4]) ? configs.get(parts[4]) : configs.get("default"));
        } else if (action.equals("ad")) {
            JsonArray bids = data.getAsJsonObject("ads").getAsJsonArray(parts[4]);
            response.addProperty("ret", bids == null ? -1 : 0);
            response.addProperty("message", bids == null ? "no fill" : "ok");
            response.add("bids", bids == null ? new JsonArray() : bids);
        } else if (action.equals("statistics") && form.has("statistics")) {
            STATISTICS.computeIfAbsent(parts[4], key -> new CopyOnWriteArrayList<>()).add(form.get("statistics").getAsString());
            response.addProperty("ret", 0);
            response.addProperty("message", "ok");
        } else {
            SatelLinkStubServer.send(exchange, 404, "application/json", "{\"status\":404,\"detail\":\"unknown path\"}");
            return;
        }
        SatelLinkStubServer.send(exchange, 200, "application/json",
                response.toString().replace("{host}", SatelLinkStubServer.host(exchange)));
    }

    /** The Nebula (XLYB) app ids handed out by sdk/appid. */
    private static Set<String> appIds(JsonObject data) {
        Set<String> ids = new HashSet<>();
        for (Map.Entry<String, JsonElement> media : data.getAsJsonObject("appids").entrySet()) {
            ids.add(media.getValue().getAsJsonObject().get("XLYB").getAsString());
        }
        return ids;
    }
}
