/*
 * Stand-in for the platform's servers (launching info, login, payment, reports, terms, the
 * Log&Crash collector and the promotion server): one small HTTP program on this machine. It works
 * from its settings file (stubs/stubserver/settings.json) and from the requests it gets, stores
 * what it receives and lets a test read it back. Start it alone with the README's command.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    private static HttpServer server;
    private static JSONObject settings;
    private static final Map<String, List<Object>> RECORDS = new HashMap<String, List<Object>>();

    private StubServer() {
    }

    /** Starts the server once, on the settings' port of 127.0.0.1, and returns its base address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = bind();
            s.setExecutor(Executors.newCachedThreadPool());
            CollectorHandler.register(s);
            PromotionHandler.register(s);
            PlatformHandler.register(s);
            PaymentHandler.register(s);
            TermsHandler.register(s);
            s.start();
            server = s;
        }
        return address();
    }

    /** Binds the port, waiting while another run on this machine still holds it. */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            } catch (java.net.BindException e) {
                if (i >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public static String address() {
        return "http://127.0.0.1:" + port();
    }

    public static int port() {
        String port = System.getProperty("stubserver.port");
        return port != null && port.length() > 0 ? Integer.parseInt(port) : ((Number) settings().get("port")).intValue();
    }

    /** The settings file, read once. */
    public static synchronized JSONObject settings() {
        if (settings == null) {
            try {
                String path = System.getProperty("stubserver.settings", "stubs/stubserver/settings.json");
                settings = (JSONObject) new JSONParser().parse(
                        new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stub server settings unreadable", e);
            }
        }
        return settings;
    }

    /** Stores what the server received under a kind. */
    public static void record(String kind, Object value) {
        synchronized (RECORDS) {
            List<Object> list = RECORDS.get(kind);
            if (list == null) {
                list = new ArrayList<Object>();
                RECORDS.put(kind, list);
            }
            list.add(value);
        }
    }

    /** A copy of what was stored under a kind, oldest first. */
    public static List<Object> records(String kind) {
        synchronized (RECORDS) {
            List<Object> list = RECORDS.get(kind);
            return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
        }
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The request body as a JSON object, or null when it is not one. */
    public static JSONObject readJson(HttpExchange exchange) throws IOException {
        try {
            Object json = new JSONParser().parse(readBody(exchange));
            return json instanceof JSONObject ? (JSONObject) json : null;
        } catch (ParseException e) {
            return null;
        }
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server on " + start());
    }
}
