// Stand-in for the bus-service servers that com.solrotra.busservice.common.Config names
// (service-prod/test/dev.example/ZTEBusService/ and the GPS tracker tracker-prod/test.example/ZTEGpsDeI/):
// a small HTTP server on a loopback port that the JVM's http.proxyHost/http.proxyPort send those hosts to.
// It takes the absolute-form request line, parses form posts and multipart uploads, serves the uploaded
// files, the upgrade file and share pages, and leaves the work of each endpoint to BusStore.
package stubserver.bus;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BusServer {
    /** Host names of Config (the 10.x inner channels are not served). */
    static final String[] HOSTS = {"service-prod.example", "service-test.example", "service-dev.example",
            "tracker-prod.example", "tracker-test.example"};

    private static HttpServer server;
    private static BusStore store;

    private BusServer() {
    }

    /** Starts the server once (daemon threads) and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            store = new BusStore(findData());
            String prop = System.getProperty("bus.port");
            int port = prop == null ? 18090 : Integer.parseInt(prop);
            final HttpServer s;
            try {
                s = bind(port, prop == null);
            } catch (IOException e) {
                throw new IllegalStateException("bus server: cannot bind port " + port, e);
            }
            s.createContext("/", BusServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "bus-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = new Thread(s::start, "bus-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = s;
        }
        String port = String.valueOf(server.getAddress().getPort());
        // The app's requests reach this server only because the JVM's default HTTP proxy now
        // points here, so every plain-HTTP request outside loopback that uses the default proxy
        // settings comes here, whatever its host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return server.getAddress().getPort();
    }

    /** The JPush device number that updateJpushDevice registered for the member; null when none. */
    public static String jpushDevice(String userId) {
        return store.jpushDevice(userId);
    }

    /** The places that the map search stand-ins (Baidu suggestion and place search) find: BusStore.places; none before start. */
    public static synchronized List<JsonObject> places(String keyword, String city) {
        return store == null ? new ArrayList<JsonObject>() : store.places(keyword, city);
    }

    private static HttpServer bind(int port, boolean mayMove) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        try {
            return HttpServer.create(new InetSocketAddress(lo, port), 0);
        } catch (BindException e) {
            if (!mayMove) {
                throw e;
            }
            return HttpServer.create(new InetSocketAddress(lo, 0), 0);
        }
    }

    /** The seed file: system property bus.data, else stubs/data/bus.json from the working directory up. */
    private static File findData() {
        String p = System.getProperty("bus.data");
        if (p != null) {
            return new File(p);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/data/bus.json");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("bus server: stubs/data/bus.json not found (set -Dbus.data)");
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start();
        System.out.println("bus server on 127.0.0.1:" + port + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath();
            int slash = path.indexOf('/', 1);
            String root = slash > 0 ? path.substring(0, slash + 1) : path;
            boolean known = host.equals("127.0.0.1") || host.equals("localhost");
            for (String h : HOSTS) {
                known |= h.equalsIgnoreCase(host);
            }
            // A host or path outside this list gets 404 here rather than being passed on to any
            // real server.
            if (!known || !(root.equals("/ZTEBusService/") || root.equals("/ZTEGpsDeI/"))) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String base = "http://" + host + root;
            String name = path.substring(root.length());
            if (ex.getRequestMethod().equals("GET")) {
                Object[] got = store.get(name);
                if (got == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, (String) got[0], (byte[]) got[1]);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type, params, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
                form(uri.getRawQuery(), params);
            }
            JsonObject answer = store.call(base, name, params, files);
            byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            send(ex, answer == null ? 404 : 200, "application/json; charset=UTF-8", out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String s, Map<String, String> params) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to params, parts with a filename to files (by field name). */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replaceAll("^\"|\"?(;.*)?$", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String data = part.substring(end + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!n.find()) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(n.group(1), bytes);
            } else {
                params.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
