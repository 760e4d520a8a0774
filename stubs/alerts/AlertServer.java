// Stand-in for the alert server at alerts.example, which can't be had here.
// Answers GET /api/alert_a.php?aid=X with that aid's row of the alert table as a JSON object,
// and 404 for an aid that the table lacks. Listens on 127.0.0.1:80, the URL's port (needs root).
package alerts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AlertServer {
    private final HttpServer server;

    // alerts: aid -> its fields (alertmessage, alerturl)
    public AlertServer(final Map<String, Map<String, String>> alerts) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api/alert_a.php", exchange -> {
            Map<String, String> row = alerts.get(aid(exchange));
            byte[] body = row == null ? new byte[0]
                    : new JSONObject(row).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(row == null ? 404 : 200, row == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static String aid(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("aid=")) {
                    return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }
}
