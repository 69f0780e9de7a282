// Stand-in server "gaia": the app's API server (shared/API.md) on the JDK's com.sun.net.httpserver,
// HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (keystore <test.tls.dir>/server.p12, password
// changeit). Answers POST /2.0/<path> with one JSON object from the in-memory State and serves
// stored files at /files/<name>.
package gaia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GaiaServer {

    /**
     * The sockets are bound once per JVM, but Robolectric may load this class again in another
     * sandbox class loader. The bound servers hand every exchange to the handler held in this
     * system-properties entry (JDK types only, so every loader can use it); each start() or
     * reset() makes its own loader's copy the one that answers.
     */
    public static final String LIVE_HANDLER = "gaia.live.handler";

    private static final Map<String, Handler> PATHS = new HashMap<>();

    static {
        // One line per area module.
        SessionArea.register(PATHS);
        UserArea.register(PATHS);
        UpfileArea.register(PATHS);
        ReportArea.register(PATHS);
        ConnArea.register(PATHS);
        ProfileArea.register(PATHS);
        UploadArea.register(PATHS);
        FridgeArea.register(PATHS);
        ShoppingArea.register(PATHS);
        PlanArea.register(PATHS);
        CommentArea.register(PATHS);
        RecipeArea.register(PATHS);
        RecommendArea.register(PATHS);
        BasketArea.register(PATHS);
        MallArea.register(PATHS);
        AdArea.register(PATHS);
        SearchArea.register(PATHS);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static volatile State sState;

    /** Starts the servers (once per JVM) and loads the seed; later calls only make this copy live. */
    public static synchronized void start() {
        if (sState == null) {
            sState = State.load();
        }
        live().set(new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Throws away all state and loads the seed again. */
    public static synchronized void reset() {
        sState = State.load();
        start();
    }

    /** The current state, for tests to inspect. */
    public static State state() {
        return sState;
    }

    @SuppressWarnings("unchecked")
    private static AtomicReference<HttpHandler> live() {
        synchronized (System.getProperties()) {
            Object held = System.getProperties().get(LIVE_HANDLER);
            if (held != null) {
                return (AtomicReference<HttpHandler>) held;
            }
            final AtomicReference<HttpHandler> ref = new AtomicReference<>();
            HttpHandler entry = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    ref.get().handle(exchange);
                }
            };
            try {
                ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "gaia");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress loopback = InetAddress.getByName("127.0.0.1");

                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                http.createContext("/", entry);
                http.setExecutor(pool);

                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", entry);
                https.setExecutor(pool);

                http.start();
                https.start();
            } catch (Exception e) {
                throw new IllegalStateException("gaia: cannot start the server on 127.0.0.1:80/443", e);
            }
            System.getProperties().put(LIVE_HANDLER, ref);
            return ref;
        }
    }

    private static SSLContext sslContext() throws Exception {
        String dir = System.getProperty("test.tls.dir");
        if (dir == null) {
            throw new IllegalStateException("gaia: system property test.tls.dir (holding server.p12) is not set");
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.startsWith("/2.0/") && "POST".equals(exchange.getRequestMethod())) {
                serveApi(exchange, path.substring("/2.0/".length()));
            } else {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("code", 404);
                out.put("reason", "unknown path: " + exchange.getRequestMethod() + " " + path);
                out.put("trid", 0);
                send(exchange, 404, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void serveApi(HttpExchange exchange, String path) throws IOException {
        State state = sState;
        Req req = new Req(path, state, exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 1);
        out.put("reason", "");
        out.put("trid", req.trid());

        synchronized (state) {
            State.Logged logged = new State.Logged();
            logged.path = path;
            logged.fields = Collections.unmodifiableMap(new LinkedHashMap<>(req.fields()));

            req.member = state.sessionMember(req.field("member_no"), req.field("session_key"));
            Handler handler = PATHS.get(path);
            if (handler == null) {
                out.put("code", 404);
                out.put("reason", "unknown path: " + path);
            } else {
                try {
                    handler.handle(req, out);
                } catch (Fail f) {
                    out.put("code", f.code);
                    out.put("reason", f.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    out.put("code", 500);
                    out.put("reason", "gaia: " + e);
                }
            }
            // logged once handled, so a test that sees the request sees its effect on the state
            state.requests.add(logged);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** /files/<key>.jpg for uploads, /files/<name>.png|.jpg for the seed images on the class path. */
    private static void serveFile(HttpExchange exchange, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        State state = sState;
        State.Upload upload;
        synchronized (state) {
            upload = state.uploads.get(dot < 0 ? name : name.substring(0, dot));
        }
        if (upload != null && upload.bytes != null) {
            send(exchange, 200, "image/jpeg", upload.bytes);
            return;
        }
        InputStream in = name.matches("[a-z0-9_]+\\.(png|jpg)") ? GaiaServer.class.getResourceAsStream("/gaia/" + name) : null;
        if (in == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(body);
        }
    }
}
