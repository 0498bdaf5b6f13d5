/*
 * Host-only stand-in for the remote servers that RdHttpClient, RdUrlClient and DownLoadUtils talk
 * to: an HTTP server on 127.0.0.1 (HTTPS when given a TLS context) that keeps every request it gets
 * and answers each path as the test sets it.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class LocalServer {
    /** A request as the server got it. */
    public static class Request {
        public String method;
        public String uri;
        public Headers headers;
        public String body;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(SSLContext tls) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (tls == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Answers requests to the path (and below it) with the handler, after keeping each. */
    public void on(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.uri = exchange.getRequestURI().toString();
            request.headers = exchange.getRequestHeaders();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(request);
            handler.handle(exchange);
        });
    }

    /** Answers requests to the path with the code and the text. */
    public void answer(String path, int code, String text) {
        on(path, exchange -> reply(exchange, code, text.getBytes(StandardCharsets.UTF_8)));
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
