// Replacement for the app-config server that the app's Retrofit ApiService calls.
// JDK only, so it also runs as a single-file program:
//   java stubs/configserver/ConfigServer.java [port]      (default port 8089)
// GET /api/appconfig?app_name=NAME answers 200 (application/json) with the content of
// NAME.json from the folder given by the system property configserver.dir (default
// "stubs/configserver"), and 404 when NAME is not [A-Za-z0-9_]+ or has no such file.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

    public static final int DEFAULT_PORT = 8089;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/appconfig", ConfigServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = start(port);
        System.out.println("Config server listening on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())
                    || !"/api/appconfig".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, null);
                return;
            }
            String name = queryParam(exchange.getRequestURI().getRawQuery(), "app_name");
            if (name == null || !name.matches("[A-Za-z0-9_]+")) {
                send(exchange, 404, null);
                return;
            }
            Path file = Paths.get(System.getProperty("configserver.dir", "stubs/configserver"),
                    name + ".json");
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, null);
                return;
            }
            send(exchange, 200, Files.readAllBytes(file));
        } finally {
            exchange.close();
        }
    }

    private static String queryParam(String rawQuery, String key) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, byte[] json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
