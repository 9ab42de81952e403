package com.weldaza.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Stand-ins for the app's back ends on this machine (not the real servers): one HTTP server on the host and port of
 * settings.properties' base URLs, with one handler per back end under its base URL's path. Their state is
 * {@link Studio}, loaded from stubs/studio.json. Tests and the app's start call {@link #start()}; {@link #main}
 * runs them alone. The state lives in this class loader: under Robolectric, call it from the sandboxed tests.
 */
public final class StandIns {
    private static HttpServer server;

    private StandIns() {
    }

    /** The back ends served: settings key of the base URL, and its handler. */
    private static Map<String, HttpHandler> handlers() {
        Map<String, HttpHandler> map = new LinkedHashMap<>();
        map.put("fma.server.backend", new BackendStandIn());
        map.put("fma.server.soap", new SoapStandIn());
        map.put("fma.server.auth", new AuthStandIn());
        map.put("fma.server.rest", new RestStandIn());
        SalesStandIn sales = new SalesStandIn();
        map.put("fma.server.connect", sales);
        map.put("fma.server.payments", sales);
        return map;
    }

    /**
     * Starts the stand-ins once (later calls do nothing) with the data of stubs/studio.json. Robolectric runs tests of
     * another configuration in another class loader, with stand-ins of their own: these take the port over then.
     */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(StandIns.class.getName());
        if (server != null && server == running) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        if (Studio.get() == null) {
            reset();
        }
        Properties settings = new Properties();
        try (InputStream in = StandIns.class.getClassLoader().getResourceAsStream("settings.properties")) {
            settings.load(in);
        }
        Map<String, HttpHandler> handlers = handlers();
        URI first = URI.create(settings.getProperty(handlers.keySet().iterator().next()));
        HttpServer http = HttpServer.create(new InetSocketAddress(first.getHost(), first.getPort()), 0);
        for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
            http.createContext(URI.create(settings.getProperty(e.getKey())).getPath(), e.getValue());
        }
        http.start();
        server = http;
        System.getProperties().put(StandIns.class.getName(), http);
    }

    /** Brings the state back to the data of stubs/studio.json. */
    public static void reset() {
        reset(data -> {
        });
    }

    /** Loads the data of stubs/studio.json as changed by edit (a disabled studio, one gym only, ...): a fresh state. */
    public static void reset(Consumer<JsonObject> edit) {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs", "studio.json"), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(in).getAsJsonObject();
            edit.accept(data);
            Studio.load(data);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/studio.json not readable (run from the project folder)", e);
        }
    }

    /** For tests: GETs (body null) or POSTs (JSON, SOAP XML or form) a path below the stand-ins' address, with a bearer token if given. */
    public static String call(String path, String bearer, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + path).openConnection();
        if (bearer != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json"
                    : body.startsWith("<") ? "text/xml; charset=utf-8" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-ins running at " + server.getAddress());
    }

    /** A back end's handler: gets the path below its base URL, answers 500 with the reason when it fails. */
    abstract static class Handler implements HttpHandler {
        @Override
        public final void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
            try {
                serve(exchange, path.replaceAll("/+", "/").replaceAll("^/", ""));
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        }

        abstract void serve(HttpExchange exchange, String path) throws IOException;

        static String body(HttpExchange exchange) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }

        /** The fields of a query string or form body. */
        static Map<String, String> fields(String encoded) {
            Map<String, String> map = new HashMap<>();
            for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return map;
        }

        /** The live token of the request's "Authorization: Bearer" header, or null. */
        static Studio.Token bearer(HttpExchange exchange) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? Studio.get().token(auth.substring(7).trim()) : null;
        }

        static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
