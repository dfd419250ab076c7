package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;

/**
 * The terms server: takes a member's terms of use answers ({"memberNo", "answers": [{"category",
 * "answer"}]}), checks them and stores them under the kind "terms".
 */
final class TermsHandler {

    static void register(HttpServer server) {
        server.createContext("/terms", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject header = new JSONObject();
                try {
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        throw new IllegalArgumentException("POST only");
                    }
                    JSONObject request = (JSONObject) new JSONParser().parse(StubServer.readBody(exchange));
                    if (!(request.get("memberNo") instanceof Number)) {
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
                    header.put("isSuccessful", true);
                    header.put("resultCode", 0);
                    header.put("resultMessage", answers.size() + " answers stored");
                } catch (Exception e) {
                    header.put("isSuccessful", false);
                    header.put("resultCode", 400);
                    header.put("resultMessage", String.valueOf(e.getMessage()));
                }
                JSONObject reply = new JSONObject();
                reply.put("header", header);
                StubServer.reply(exchange, 200, reply.toJSONString());
            }
        });
    }
}
