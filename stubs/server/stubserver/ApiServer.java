// Stand-in for the app's web API server (not to be had here): answers every host by path, from
// the stations and announcement in stubs/api.json. The app reaches it through the JVM's proxy
// setting, which start() points at this server on loopback.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    public static final int PAGE_SIZE = 10;
    /** Each request's path and decoded query, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** How long a detail answer is held back, as on a slow network. */
    public volatile long detailDelayMillis;
    private final List<JsonObject> stations = new ArrayList<>();
    private final JsonObject announcement;
    private final HttpServer server;

    public ApiServer(String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            announcement = data.getAsJsonObject("announcement");
            for (JsonElement station : data.getAsJsonArray("stations")) {
                stations.add(station.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server and points the JVM's http proxy setting at it. */
    public ApiServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> params = new HashMap<>();
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        requests.add(query == null ? path : path + "?" + URLDecoder.decode(query, StandardCharsets.UTF_8));
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject station = find("post_id", params.get("postid"));
        switch (name) {
            case "ixderex.php":
                send(exchange, 200, "application/json", page(stations, params).toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "recent.php":
                List<JsonObject> newestFirst = new ArrayList<>(stations);
                Collections.reverse(newestFirst);
                send(exchange, 200, "application/json", page(newestFirst, params).toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "detail.php":
                try {
                    Thread.sleep(detailDelayMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (station == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                JsonObject detail = new JsonObject();
                detail.addProperty("post_url", streamOf(station));
                send(exchange, 200, "application/json", detail.toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "addviews.php":
                views.merge(String.valueOf(params.get("postid")), 1, Integer::sum);
                send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                return;
            case "announcements.php":
                send(exchange, 200, "application/json", announcement.toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "404mail.php":
                reports.add(params);
                send(exchange, 200, "text/plain", "sent".getBytes(StandardCharsets.UTF_8));
                return;
            default:
                if (name.endsWith(".png")) {
                    send(exchange, 200, "image/png", image(path));
                    return;
                }
                JsonObject playing = null;
                for (JsonObject candidate : stations) {
                    if (path.equals(URI.create(streamOf(candidate)).getPath()) && !candidate.has("offline")) {
                        playing = candidate;
                    }
                }
                if (playing == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else if (name.endsWith(".m3u8")) {
                    send(exchange, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "audio/mpeg", new byte[8192]);
                }
        }
    }

    private JsonObject find(String key, String value) {
        for (JsonObject station : stations) {
            if (station.get(key).getAsString().equals(value)) {
                return station;
            }
        }
        return null;
    }

    /** The station's real stream: stream_url for a "url" station, else its post_url. */
    private static String streamOf(JsonObject station) {
        return (station.has("stream_url") ? station.get("stream_url") : station.get("post_url")).getAsString();
    }

    /** The rows from startrow on, PAGE_SIZE at most, with only the fields the app reads. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> params) {
        int startrow = Integer.parseInt(params.getOrDefault("startrow", "0"));
        JsonArray page = new JsonArray();
        for (int i = startrow; i < Math.min(rows.size(), startrow + PAGE_SIZE); i++) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"post_id", "post_title", "post_img", "post_url", "post_type", "type"}) {
                row.add(key, rows.get(i).get(key));
            }
            page.add(row);
        }
        return page;
    }

    /** A small PNG of one colour that follows the path, so that stations look apart. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(path.hashCode() * 0x9E3779B1, 360) / 360f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
