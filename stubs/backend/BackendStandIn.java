/*
 * Stand-in for the app's backend, which cannot be had. Serves the three fixed endpoints of
 * UrlBuilder over HTTPS on 127.0.0.1:443 (tests map api.example there via jdk.net.hosts.file):
 *   GET  /shoptimestamp  the "timestamp" field of the data file, as plain text
 *   GET  /shop           the whole data file, encoded the way Utils.unobfuscate reads it
 *   POST /contact        400 unless the body is a JSON object, else kept and answered 200
 * TLS goes through its own Conscrypt instance, since the JDK's TLS stack breaks under Robolectric.
 * System properties: backend.keystore (PKCS12, password "standin"), backend.data (the shop list,
 * default stubs/backend/shops.json).
 * main: "encode <in.json> <out-file>" writes the encoded form of a JSON file; no args runs the server.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn {
    private static final String KEY = "OBFUSCATION_KEY_PLACEHOLDER";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final List<String> CONTACTS = new ArrayList<>();
    private static HttpsServer server;
    private static ExecutorService executor;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            listen();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in cannot start", e);
        }
    }

    private static void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", BackendStandIn::handle);
        executor = Executors.newCachedThreadPool();
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public static List<String> receivedContacts() {
        synchronized (CONTACTS) {
            return new ArrayList<>(CONTACTS);
        }
    }

    /** The inverse of Utils.unobfuscate: XOR with key and rolling counter, then Base64. */
    public static String encode(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        byte cnt = 12;
        for (int i = 0; i < bytes.length; i++, cnt += 43) {
            bytes[i] = (byte) (bytes[i] ^ (byte) KEY.charAt(i % KEY.length()) ^ cnt);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/shoptimestamp") && method.equals("GET")) {
                respond(exchange, 200, new JSONObject(readData()).getString("timestamp"));
            } else if (path.equals("/shop") && method.equals("GET")) {
                respond(exchange, 200, encode(readData()));
            } else if (path.equals("/contact") && method.equals("POST")) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                try {
                    new JSONObject(body);
                } catch (JSONException e) {
                    respond(exchange, 400, "not a JSON object");
                    return;
                }
                synchronized (CONTACTS) {
                    CONTACTS.add(body);
                }
                respond(exchange, 200, "ok");
            } else {
                respond(exchange, 404, "not found");
            }
        } catch (Exception e) {
            respond(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static String readData() throws IOException {
        String path = System.getProperty("backend.data", "stubs/backend/shops.json");
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 3 && args[0].equals("encode")) {
            String json = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
            Files.write(Paths.get(args[2]), encode(json).getBytes(StandardCharsets.UTF_8));
            return;
        }
        start();
        System.out.println("Backend stand-in running on https://127.0.0.1:443");
        Thread.currentThread().join();
    }
}
