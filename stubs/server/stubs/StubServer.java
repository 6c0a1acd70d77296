package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (api.streamhub.example, api.channels.example, api.tvapp.example,
 * i.imgur.com) and for the Firebase back end of the stand-ins in stubs/java (config.stubs.example):
 * one HTTPS server on 127.0.0.1:443 that answers from the JSON files of stubs/data, one file per
 * host (streamhub.json, channels.json, tvapp.json, config.json). The host names reach it through the
 * hosts file and truststore that stubs/prepare.sh makes, named in surefire's argLine.
 * <ul>
 * <li>a path is looked up key by key in its host's file (/database/options/futbol, /categories,
 * /remoteconfig, /database/Settings/...);</li>
 * <li>/categories answers 403 in the "activation required" state chosen at start;</li>
 * <li>/login/&lt;id&gt; (USER_LOGIN) answers 403 and /check/&lt;code&gt; (USER_CHECK, a licence
 * server) answers "no": no code is ever valid;</li>
 * <li>/searching?id=&lt;text&gt; lists the "catalogo" items whose name holds the text, in the
 * encoding that Inst.decode reads, or 403 when the Cookie is not the current AUH value;</li>
 * <li>/img/&lt;name&gt;.png, and any path of i.imgur.com (ActivityError's banner), is a plain
 * placeholder image; /live/&lt;channel&gt;/&lt;file&gt; serves the HLS stream of stubs/data/hls for
 * each channel in the host's "live" list, else 404.</li>
 * </ul>
 * Alone: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.StubServer [-Dstubs.activacion=true]}.
 */
public final class StubServer {
    private static StubServer running;

    /** One line per request: host, path and query, then User-Agent, Referer and Cookie. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpsServer server;
    private final boolean activation;
    private final JSONObject config;
    private final Path dir = Paths.get(System.getProperty("stubs.dir", "target/stubs"));

    private StubServer(boolean activation) throws Exception {
        this.activation = activation;
        this.config = data("config");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keys.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "stubpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Stops the server already running, if any, and starts one in the given state. */
    public static synchronized StubServer start(boolean activation) throws Exception {
        if (running != null) {
            running.stop();
        }
        running = new StubServer(activation);
        return running;
    }

    public void stop() {
        server.stop(0);
    }

    /** Changes a Remote Config value, as the back end's console would. */
    public void set(String key, String value) throws JSONException {
        config.getJSONObject("remoteconfig").put(key, value);
    }

    public static void main(String[] args) throws Exception {
        start(Boolean.getBoolean("stubs.activacion"));
        System.out.println("Stand-in server on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(host + path + (query == null ? "" : "?" + query)
                + " | " + exchange.getRequestHeaders().getFirst("User-Agent")
                + " | " + exchange.getRequestHeaders().getFirst("Referer") + " | " + cookie);
        try {
            String[] parts = path.substring(1).split("/");
            JSONObject root = host.equals("config.stubs.example") ? config : data(host.split("\\.")[1]);
            if (path.equals("/categories") && activation || path.startsWith("/login/")) {
                send(exchange, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/check/")) {
                send(exchange, 200, "text/plain", "no".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/searching")) {
                search(exchange, root, query, cookie);
            } else if (path.startsWith("/img/") || host.equals("i.imgur.com")) {
                send(exchange, 200, "image/png", image(path));
            } else if (parts[0].equals("live") && parts.length == 3 && live(root, parts[1])) {
                stream(exchange, parts[2]);
            } else {
                Object value = root;
                for (String key : parts) {
                    value = value instanceof JSONObject ? ((JSONObject) value).opt(URLDecoder.decode(key, "UTF-8")) : null;
                }
                if (value == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void search(HttpExchange exchange, JSONObject root, String query, String cookie) throws IOException, JSONException {
        if (!config.getJSONObject("remoteconfig").getString("AUH").equals(cookie)) {
            send(exchange, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = query == null ? "" : URLDecoder.decode(query.replaceFirst("^id=", ""), "UTF-8").toLowerCase(Locale.ROOT);
        JSONArray catalogue = root.getJSONArray("catalogo");
        JSONArray found = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("canal").toLowerCase(Locale.ROOT).contains(text)) {
                found.put(catalogue.getJSONObject(i));
            }
        }
        // The protocol's encoding: Base64 with a dot every eight characters, then reversed.
        String base64 = Base64.getEncoder().encodeToString(found.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < base64.length(); i++) {
            if (i > 0 && i % 8 == 0) {
                reply.append('.');
            }
            reply.append(base64.charAt(i));
        }
        send(exchange, 200, "text/plain; charset=utf-8", reply.reverse().toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean live(JSONObject root, String channel) throws JSONException {
        JSONArray live = root.optJSONArray("live");
        for (int i = 0; live != null && i < live.length(); i++) {
            if (live.getString(i).equals(channel)) {
                return true;
            }
        }
        return false;
    }

    private void stream(HttpExchange exchange, String file) throws IOException {
        if (file.endsWith(".ts")) {
            Path segment = dir.resolve("hls").resolve(file);
            if (Files.exists(segment)) {
                send(exchange, 200, "video/mp2t", Files.readAllBytes(segment));
                return;
            }
        } else {
            byte[] text = resource("hls/" + file);
            if (text != null) {
                send(exchange, 200, file.endsWith(".vtt") ? "text/vtt" : "application/vnd.apple.mpegurl", text);
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    /** A solid square whose colour follows the image's name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static JSONObject data(String name) throws JSONException {
        byte[] json = resource(name + ".json");
        return json == null ? new JSONObject() : new JSONObject(new String(json, StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
