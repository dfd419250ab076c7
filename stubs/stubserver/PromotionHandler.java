/*
 * Stand-in for the promotion server (part of the stub server): each poll POSTed to /promotion/poll
 * is recorded as "promotion.poll" and answered with the settings' "promotion" entries whose
 * modifiedTime is newer than the poll's lastModifiedTime.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.IOException;

final class PromotionHandler {

    static void register(HttpServer server) {
        server.createContext("/promotion/poll", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject request = StubServer.readJson(exchange);
                if (!"POST".equals(exchange.getRequestMethod()) || request == null
                        || !(request.get("lastModifiedTime") instanceof Number)) {
                    StubServer.reply(exchange, 400, "{\"error\":\"POST a poll with lastModifiedTime\"}");
                    return;
                }
                StubServer.record("promotion.poll", request);
                long since = ((Number) request.get("lastModifiedTime")).longValue();

                JSONArray changed = new JSONArray();
                for (Object entry : (JSONArray) StubServer.settings().get("promotion")) {
                    if (((Number) ((JSONObject) entry).get("modifiedTime")).longValue() > since) {
                        changed.add(entry);
                    }
                }
                JSONObject reply = new JSONObject();
                reply.put("promotions", changed);
                StubServer.reply(exchange, 200, reply.toJSONString());
            }
        });
    }
}
