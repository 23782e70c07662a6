// Stands in for the app's REST servers (content feed, categories, promo codes, event-log upload).
// Serves the sample content in stubs/data/ (read from the working directory) on 127.0.0.1:18089.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {
    public static final int PORT = 18089;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static ApiServer instance;

    private final HttpServer server;
    private final List<JsonObject> logs = new ArrayList<>();

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        route("/feed/", ex -> feed(ex, false));
        route("/catalog/", ex -> feed(ex, true));
        route("/promo/", this::promo);
        route("/api/log/2.0/", this::log);
        route("/img/", this::image);
        server.start();
    }

    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** Bodies of the log uploads accepted so far, oldest first. */
    public List<JsonObject> receivedLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    private void route(String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 400, TEXT, "Bad request: " + e);
            } finally {
                ex.close();
            }
        });
    }

    // GET {base}skillmentor/ | productivitymentor/ ?uuid=..[&firebase_id=..]; GET {categories base}categories/?firebase_id=..
    private void feed(HttpExchange ex, boolean categoriesBase) throws IOException {
        Map<String, String> query = query(ex);
        String name = ex.getRequestURI().getPath().replaceFirst("^/[a-z]+/", "");
        if (!ex.getRequestMethod().equals("GET")) {
            send(ex, 405, TEXT, "GET only");
        } else if (categoriesBase && name.equals("categories/")) {
            if (isEmpty(query.get("firebase_id"))) {
                send(ex, 400, TEXT, "firebase_id is required");
                return;
            }
            JsonObject categories = new JsonObject();
            categories.add("categories", content().get("categories"));
            send(ex, 200, JSON, categories.toString());
        } else if (name.equals("skillmentor/") || name.equals("productivitymentor/")) {
            if (isEmpty(query.get("uuid"))) {
                send(ex, 400, TEXT, "uuid is required");
                return;
            }
            send(ex, 200, JSON, content().toString());
        } else {
            send(ex, 404, TEXT, "No such feed: " + name);
        }
    }

    // The data file lists the daily action habit ids for today, yesterday, ...; the feed keys them by date.
    private static JsonObject content() throws IOException {
        JsonObject content = read("content.json");
        JsonArray ids = content.getAsJsonArray("daily_actions");
        JsonObject days = new JsonObject();
        for (int i = 0; i < ids.size(); i++) {
            days.add(LocalDate.now().minusDays(i).toString(), ids.get(i));
        }
        content.add("daily_actions", days);
        return content;
    }

    // GET {promo base}{code}?firebase_id=..
    private void promo(HttpExchange ex) throws IOException {
        String code = ex.getRequestURI().getPath().substring("/promo/".length());
        if (!ex.getRequestMethod().equals("GET") || code.isEmpty() || isEmpty(query(ex).get("firebase_id"))) {
            send(ex, 400, TEXT, "GET {code}?firebase_id= expected");
            return;
        }
        JsonObject codes = read("promo_codes.json");
        JsonObject answer = codes.getAsJsonObject(code);
        if (answer == null) {
            answer = new JsonObject();
            answer.addProperty("status", "ERROR");
            answer.addProperty("msg", "The promo code " + code + " is not valid.");
        }
        send(ex, 200, JSON, answer.toString());
    }

    // POST {events base}log/2.0/skillmentor/ | productivitymentor/ with {"id":{..},"logs":[..],"user_info":{..}?}
    private void log(HttpExchange ex) throws IOException {
        String project = ex.getRequestURI().getPath().substring("/api/log/2.0/".length());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!ex.getRequestMethod().equals("POST") || !(project.equals("skillmentor/") || project.equals("productivitymentor/"))) {
            send(ex, 404, TEXT, "No such log endpoint");
            return;
        }
        if (type == null || !type.startsWith("application/json")) {
            send(ex, 415, TEXT, "JSON body expected");
            return;
        }
        JsonObject body = JsonParser.parseString(new String(readAll(ex), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject id = body.getAsJsonObject("id");
        if (id == null || !id.has("secret_key") || !string(id, "secret_key").equals(secretKey())) {
            send(ex, 403, TEXT, "Wrong or missing secret key");
            return;
        }
        string(id, "firebase_id");
        JsonArray logs = body.getAsJsonArray("logs");
        if (string(id, "uuid").isEmpty() || logs.size() == 0) {
            send(ex, 400, TEXT, "uuid and logs must not be empty");
            return;
        }
        for (JsonElement element : logs) {
            JsonObject log = element.getAsJsonObject();
            log.getAsJsonPrimitive("timestamp").getAsLong();
            string(log, "msg");
            if (log.has("item_id")) {
                string(log, "item_id");
            }
        }
        if (body.has("user_info")) {
            body.getAsJsonObject("user_info");
        }
        synchronized (this.logs) {
            this.logs.add(body);
        }
        send(ex, 204, TEXT, "");
    }

    // Covers, thumbnails and glyphs: a plain 64x64 PNG whose colour follows the file name.
    private void image(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(ex.getRequestURI().getPath().hashCode() | 0x404040));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static String secretKey() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/api.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"secret_key\">([^<]*)<").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    // A missing key or one that holds an object or array throws, which is answered with 400.
    private static String string(JsonObject o, String key) {
        return o.getAsJsonPrimitive(key).getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject read(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/data", name));
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
