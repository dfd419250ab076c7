package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The terms server.
 * - POST /terms: a member's terms of use answers ({"memberNo", "answers": [{"category", "answer"}]}),
 *   checked and recorded as "terms"; resultCode 0, or 4099 for a malformed request.
 * - GET /terms/page/{name}: the terms page of settings.json's "terms"."pages", 404 for others.
 */
final class TermsHandler {

    static void register(HttpServer server) {
        server.createContext("/terms", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject reply = new JSONObject();
                try {
                    JSONObject request = StubServer.readJson(exchange);
                    if (request == null || !(request.get("memberNo") instanceof Number)) {
                        throw new IllegalArgumentException("no memberNo");
                    }
                    JSONArray answers = (JSONArray) request.get("answers");
                    for (Object o : answers) {
                        JSONObject answer = (JSONObject) o;
                        if (!(answer.get("category") instanceof String) || !(answer.get("answer") instanceof Boolean)) {
                            throw new IllegalArgumentException("bad answer " + answer);
                        }
                    }
                    StubServer.record("terms", request);
                    reply.put("resultCode", 0);
                    reply.put("resultMessage", answers.size() + " answers stored");
                } catch (Exception e) {
                    reply.put("resultCode", 4099);
                    reply.put("resultMessage", "malformed terms answers: " + e.getMessage());
                }
                StubServer.reply(exchange, 200, reply.toJSONString());
            }
        });
        server.createContext("/terms/page/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/terms/page/".length());
                Object text = ((JSONObject) ((JSONObject) StubServer.settings().get("terms")).get("pages")).get(name);
                byte[] page = ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(text == null ? 404 : 200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
    }
}
