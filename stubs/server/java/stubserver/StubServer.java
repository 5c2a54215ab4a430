package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Replacement of the app's backend: answers the ApiService endpoints from in-memory state. */
public final class StubServer {
    private final HttpServer server;
    private final Path dataFile;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private volatile Store store;

    private StubServer(int port) throws IOException {
        dataFile = Paths.get(System.getProperty("pe.data", "stubs/server/data.json"));
        store = new Store(dataFile);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::serve);
        AccountRoutes.register(this);
        WeChatRoutes.register(this);
        ContentRoutes.register(this);
        PatientRoutes.register(this);
        CatalogRoutes.register(this);
        OrderRoutes.register(this);
        ReportRoutes.register(this);
        ShopRoutes.register(this);
        ClinicRoutes.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(Integer.parseInt(System.getProperty("pe.port", "8080")));
        System.out.println("Stub server listening on http://localhost:" + s.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void reset() {
        try {
            store = new Store(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
    }

    public Store store() {
        return store;
    }

    /** Path without leading slash; a segment "{name}" matches any segment and is read with req.p(name). */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> pathParams = new HashMap<>();
            Route route = find(path, pathParams);
            if (route == null) {
                store.log("404 " + exchange.getRequestMethod() + " " + path);
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Store current = store;
            JsonObject envelope = new JsonObject();
            try {
                Object value;
                synchronized (current) {
                    value = route.handle(new Req(exchange, current, pathParams));
                }
                if (value instanceof Reply && ((Reply) value).raw) {
                    Reply reply = (Reply) value;
                    if (reply.bytes != null) {
                        send(exchange, 200, reply.contentType, reply.bytes);
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8",
                                gson.toJson(reply.data).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
                if (value instanceof Reply) {
                    Reply reply = (Reply) value;
                    envelope.addProperty("code", reply.code);
                    envelope.addProperty("msg", reply.msg);
                    envelope.add("data", gson.toJsonTree(reply.data));
                } else {
                    envelope.addProperty("code", "1");
                    envelope.addProperty("msg", "操作成功");
                    envelope.add("data", gson.toJsonTree(value));
                }
            } catch (ApiError e) {
                envelope.addProperty("code", e.code);
                envelope.addProperty("msg", e.getMessage());
                envelope.add("data", gson.toJsonTree(e.data));
            } catch (Exception e) {
                e.printStackTrace();
                envelope.addProperty("code", "0");
                envelope.addProperty("msg", "服务器错误: " + e);
                envelope.add("data", null);
            }
            store.log(exchange.getRequestMethod() + " " + path + " -> " + envelope.get("code").getAsString());
            send(exchange, 200, "application/json; charset=utf-8",
                    gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Route find(String path, Map<String, String> pathParams) {
        Route exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        String[] segments = path.split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] pattern = e.getKey().split("/");
            if (pattern.length != segments.length || !e.getKey().contains("{")) {
                continue;
            }
            Map<String, String> found = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < pattern.length && match; i++) {
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    found.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else {
                    match = pattern[i].equals(segments[i]);
                }
            }
            if (match) {
                pathParams.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
