/*
 * Stand-in for the app's content server, used by the tests and by the app's start command.
 *
 * It serves the Retrofit endpoints of base/RetrofitClient.kt on 127.0.0.1 (a free port) from the
 * data file content.json and the files folder in stubs/server/data, relative to the working
 * directory.
 *
 *   POST /menu, /objects, /qr, /questy  body {"lang": ..}            -> data[lang][path]
 *   POST /ilawskie                      body {"lang": .., "type": ..} -> data[lang][type]
 *   POST /gallery                       (no body)                     -> data.gallery
 *   POST /geojson                       body {"file": ..}             -> data.geojson[file] or []
 *   GET  /files/<name>                                               -> bytes of files/<name>
 *
 * A language missing from the data answers as "pl". Every string "{base}" in an answer is
 * replaced by url(). Any other path answers 404.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ContentServer {
    private static final Set<String> LANG_KEYS = Set.of("menu", "objects", "qr", "questy");
    private static final Set<String> CATEGORY_TYPES = Set.of("nature", "historia", "trails", "management");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Path dataDir;
    private final JsonObject data;
    private final List<String> requests = new ArrayList<>();

    private ContentServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(
                Files.readString(dataDir.resolve("content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Loads the data and starts serving on 127.0.0.1 at a free port. */
    public static ContentServer start() {
        Path dir = Paths.get("stubs", "server", "data");
        try {
            ContentServer s = new ContentServer(dir.toAbsolutePath());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start content server with data in " + dir, e);
        }
    }

    /** Base URL ending in "/", e.g. "http://127.0.0.1:41234/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Paths of the requests received so far, in order of arrival (e.g. "/menu", "/files/lake.png"). */
    public List<String> requests() {
        synchronized (requests) {
            return List.copyOf(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/") && method.equals("GET")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            JsonElement answer = method.equals("POST") ? answer(path, readBody(ex)) : null;
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = GSON.toJson(withBase(answer)).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", body);
        }
    }

    /** The JSON answer for an endpoint, or null for an unknown path. */
    private JsonElement answer(String path, JsonObject body) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        if (name.equals("gallery")) {
            return orEmpty(data.get("gallery"));
        }
        if (name.equals("geojson")) {
            String file = string(body, "file");
            JsonElement tracks = data.get("geojson");
            return file != null && tracks != null && tracks.isJsonObject()
                    ? orEmpty(tracks.getAsJsonObject().get(file)) : new JsonArray();
        }
        String key;
        if (name.equals("ilawskie")) {
            String type = string(body, "type");
            if (type == null || !CATEGORY_TYPES.contains(type)) return new JsonArray();
            key = type;
        } else if (LANG_KEYS.contains(name)) {
            key = name;
        } else {
            return null;
        }
        return orEmpty(language(string(body, "lang")).get(key));
    }

    private JsonObject language(String lang) {
        JsonElement l = lang == null ? null : data.get(lang);
        if (l == null || !l.isJsonObject() || lang.equals("gallery") || lang.equals("geojson")) {
            l = data.get("pl");
        }
        return l.getAsJsonObject();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path files = dataDir.resolve("files").normalize();
        Path file = files.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(files) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.toLowerCase().endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private JsonElement withBase(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(e.getAsString().replace("{base}", url()));
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(withBase(x)));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                out.add(m.getKey(), withBase(m.getValue()));
            }
            return out;
        }
        return e;
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = text.isBlank() ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException badJson) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonElement orEmpty(JsonElement e) {
        return e == null || e.isJsonNull() ? new JsonArray() : e;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
