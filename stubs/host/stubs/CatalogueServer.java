/*
 * Stand-in for the app catalogue services (UtilsData.app_data_service and app_Ad_service), whose
 * hosts can't be reached here: an HTTP server on 127.0.0.1 that answers each path of
 * stubs/catalogue/catalogue.json with its {"data":[...]} entry, whatever the method, and serves the
 * images of stubs/catalogue/images. "{base}" in the data stands for the server's own address.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogueServer {
    private static final Path ROOT = Paths.get("stubs", "catalogue");
    private static String base;

    /** Starts the server once per process and gives its base URL. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", CatalogueServer::handle);
            server.start();
        }
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getRequestBody().readAllBytes();
        byte[] body = null;
        String type = "application/json";
        if (path.startsWith("/images/") && !path.contains("..")) {
            Path file = ROOT.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "image/png";
            }
        } else {
            String text = new String(Files.readAllBytes(ROOT.resolve("catalogue.json")), StandardCharsets.UTF_8);
            try {
                JSONObject answers = new JSONObject(text.replace("{base}", base));
                if (answers.has(path)) {
                    body = answers.getJSONObject(path).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
