/*
 * Stand-in for the app's web API, which can't be had: a small HTTP server on 127.0.0.1 that the app
 * reaches as its HTTP proxy (http.proxyHost / http.proxyPort), so the app's own URLs stay as they
 * are. It answers every path the app requests from a JSON catalogue and from earlier calls.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiStandIn {

    /** The host the app's URLs name; the stand-in serves its images, apks and pages under it. */
    static final String HOST = "http://api.appmarket.example";

    private final JsonObject data;
    private final List<String> requests = new ArrayList<>();
    private final ApiReplies replies;
    private HttpServer server;
    private ExecutorService executor;

    public ApiStandIn(JsonObject data) {
        this.data = data;
        this.replies = new ApiReplies(data);
    }

    /** Reads a catalogue file (see stubs/sample-catalogue.json for its form). */
    public static JsonObject load(File file) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** Starts listening on 127.0.0.1 at the port (0: any free port). */
    public ApiStandIn start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The live data the replies are computed from; changes take effect on the next request. */
    public JsonObject data() {
        return data;
    }

    /** Path and query of each request received, in order (a POST's form body stands as its query). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Answers from now on from fresh data, forgetting the requests received so far. */
    public void reset(JsonObject fresh) {
        synchronized (data) {
            for (String key : new ArrayList<>(data.keySet())) {
                data.remove(key);
            }
            for (Map.Entry<String, com.google.gson.JsonElement> entry : fresh.entrySet()) {
                data.add(entry.getKey(), entry.getValue());
            }
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    public void setCredit(long userId, int credit) {
        synchronized (data) {
            replies.user(userId).addProperty("credit", credit);
        }
    }

    public void setBought(long userId, long appId) {
        synchronized (data) {
            JsonArray bought = replies.user(userId).getAsJsonArray("bought");
            if (!bought.contains(new com.google.gson.JsonPrimitive(appId))) {
                bought.add(appId);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                query = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            }
            synchronized (requests) {
                requests.add(query == null || query.isEmpty() ? path : path + "?" + query);
            }
            Map<String, String> params = parseForm(query);
            ApiReplies.Reply reply;
            synchronized (data) {
                reply = replies.answer(path, params, exchange.getRequestHeaders().getFirst("Range"));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (reply.contentRange != null) {
                exchange.getResponseHeaders().set("Content-Range", reply.contentRange);
            }
            if (reply.contentType.startsWith("application/vnd.android")) {
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            }
            if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
                exchange.sendResponseHeaders(reply.status, -1);
                return;
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Names are matched without regard to case, as the app's parameter names vary in case. */
    static Map<String, String> parseForm(String form) {
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the stand-in: {@code ApiStandIn <port> <catalogue.json>}. */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: standin.ApiStandIn <port> <catalogue.json>");
            System.exit(2);
        }
        ApiStandIn standIn = new ApiStandIn(load(new File(args[1]))).start(Integer.parseInt(args[0]));
        System.out.println("API stand-in on 127.0.0.1:" + standIn.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + standIn.port() + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            standIn.stop();
        }
    }

}
