// Stand-in for the remote ads-config service, an ad service that is not rebuilt here. It serves
// GET .../app-config.php?package=P from app-config/P.json and records GET .../track.php hits.
// Run: java stubs/AdsConfigServer.java PORT   (listens on 127.0.0.1; the tests start it in-process)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsConfigServer {
    private final HttpServer server;
    private final Path configDir;
    /** Each track.php hit's query parameters, in arrival order. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();

    public AdsConfigServer(int port, Path configDir) throws IOException {
        this.configDir = configDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/appsadmin/api/app-config.php", this::config);
        server.createContext("/appsadmin/api/track.php", this::track);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        Path file = configDir.resolve(query(exchange).getOrDefault("package", "") + ".json");
        if (Files.isRegularFile(file)) {
            respond(exchange, 200, Files.readAllBytes(file));
        } else {
            respond(exchange, 404, "{\"success\": false}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void track(HttpExchange exchange) throws IOException {
        Map<String, String> hit = query(exchange);
        hits.add(hit);
        System.out.println("track.php " + hit);
        respond(exchange, 200, "{\"success\": true}".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdsConfigServer server = new AdsConfigServer(Integer.parseInt(args[0]), Paths.get("stubs", "app-config"));
        System.out.println("AdsConfigServer on http://127.0.0.1:" + server.port() + "/appsadmin/api");
    }
}
