// Stand-in for the Log&Crash collector (part of the stub server): stores each event POSTed to /v2/log as a "log" record.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;

import java.io.IOException;

final class CollectorHandler {

    static void register(HttpServer server) {
        server.createContext("/v2/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    StubServer.reply(exchange, 405, "{\"error\":\"POST only\"}");
                    return;
                }
                JSONObject event = StubServer.readJson(exchange);
                if (event == null) {
                    StubServer.reply(exchange, 400, "{\"error\":\"not a JSON object\"}");
                    return;
                }
                StubServer.record("log", event);
                StubServer.reply(exchange, 200, "{\"stored\":" + StubServer.records("log").size() + "}");
            }
        });
    }
}
