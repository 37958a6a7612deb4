// Stand-in for the app's servers (channel list, notification, update check, streams and the
// activation licence server), on 127.0.0.1 only. It serves the files of stubs/data, with "{base}"
// in text files replaced by its own address. As a licence server's stand-in it ALWAYS refuses an
// activation: POST /activate answers 403 {"error":"INVALID_CODE"}.
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    private static StubServer instance;

    private final HttpServer server;
    private final Path dataDir;
    /** Bodies that replace a file's, by path, set by a test. */
    public final Map<String, String> overrides = new ConcurrentHashMap<>();
    /** Headers of the last request, by path. */
    public final Map<String, Headers> lastHeaders = new ConcurrentHashMap<>();
    /** Number of requests, by path. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** While true every request is answered 503, as if the server were down. */
    public volatile boolean down;

    private StubServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the one server of this JVM and points the app's URL settings at it. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            Path dir = Paths.get(System.getProperty("noodtayo.stubData", "stubs/data"));
            instance = new StubServer(dir.toAbsolutePath());
            String base = instance.base();
            System.setProperty("noodtayo.activationUrl", base + "/activate");
            System.setProperty("noodtayo.channelsUrl", base + "/channels.json");
            System.setProperty("noodtayo.notificationUrl", base + "/notification.json");
            System.setProperty("noodtayo.updateUrl", base + "/version.json");
        }
        return instance;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastHeaders.put(path, exchange.getRequestHeaders());
        hits.merge(path, 1, Integer::sum);
        exchange.getRequestBody().readAllBytes();
        if (down) {
            send(exchange, 503, "text/plain", new byte[0]);
        } else if (path.equals("/activate")) {
            send(exchange, 403, "application/json", "{\"error\":\"INVALID_CODE\"}".getBytes(StandardCharsets.UTF_8));
        } else if (overrides.containsKey(path)) {
            send(exchange, 200, "application/json", overrides.get(path).getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = dataDir.resolve(path.substring(1)).normalize();
            if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            String name = file.getFileName().toString();
            if (name.endsWith(".json") || name.endsWith(".mpd")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
            }
            String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".mpd") ? "application/dash+xml"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
            send(exchange, 200, type, body);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
