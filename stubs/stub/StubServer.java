// Stand-in for the outside servers the app talks to (studio server, voice services, file hosts): one local HTTP
// server on 127.0.0.1. A request for http://127.0.0.1:<port>/<host><path> (StubHosts sends the named hosts here)
// goes to the route registered for "<host><path>" (longest prefix). The studio server's envelope
// {key, machine, op, args, device} is answered {ok, result} or {ok:false, error[, refused]} by the op's handler.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StubServer {
    /** One request: its method, path below the host, query, headers and body. */
    public interface Route {
        void handle(HttpExchange exchange, byte[] body) throws Exception;
    }

    /** One studio op: its answer from the envelope (args, machine); a Refusal gives {ok:false, error, refused}. */
    public interface Op {
        Object answer(JSONObject args, JSONObject envelope) throws Exception;
    }

    public static final class Refusal extends RuntimeException {
        public final boolean refused;
        public final int status;

        public Refusal(String message, boolean refused, int status) {
            super(message);
            this.refused = refused;
            this.status = status;
        }
    }

    private static HttpServer server;
    public static final Map<String, Route> routes = new TreeMap<>();
    public static final Map<String, Op> ops = new ConcurrentHashMap<>();

    /** Starts the server once and points the named hosts at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", StubServer::serve);
            routes.put("studio.example/bsm/mobile", StubServer::studio);
            StudioOps.install();
            VoiceOps.install();
            ClipOps.install();
            RenderOps.install();
            PlanOps.install();
            FilmOps.install();
            server.start();
        }
        // A test sandbox (class loader) has its own server: the hosts go to the one that started last.
        System.setProperty("stub.port", String.valueOf(server.getAddress().getPort()));
        StubHosts.install();
        return server.getAddress().getPort();
    }

    public static String base() {
        return "http://127.0.0.1:" + System.getProperty("stub.port");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath().substring(1);
            Route route = null;
            String best = "";
            synchronized (routes) {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > best.length()) {
                        best = e.getKey();
                        route = e.getValue();
                    }
                }
            }
            if (route == null) {
                send(exchange, 404, "text/plain", ("no stub for " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(exchange, readAll(exchange.getRequestBody()));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void studio(HttpExchange exchange, byte[] body) throws Exception {
        final JSONObject envelope = new JSONObject(new String(body, StandardCharsets.UTF_8));
        final String name = envelope.optString("op");
        final Op op = ops.get(name);
        final JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (op == null) throw new Refusal("Unknown op " + name + ".", false, 400);
            answer.put("ok", true).put("result", op.answer(envelope.optJSONObject("args"), envelope));
        } catch (Refusal r) {
            status = r.status;
            answer.put("ok", false).put("error", r.getMessage());
            if (r.refused) answer.put("refused", true);
        }
        sendJson(exchange, status, answer);
    }

    public static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
