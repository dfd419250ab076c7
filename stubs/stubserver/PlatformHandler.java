/*
 * Stand-in for the platform's servers (part of the stub server):
 * - GET /launching: the settings' "launching" info with "{address}" filled in (recorded as
 *   "launching"; HTTP 503 while "platform.launchingDown" is true).
 * - GET /login/tokenLogin.nhn: token login (recorded as "tokenLogin", its parameters). The client
 *   data must match the provider's "idps" entry and a user and token must be given. Each
 *   provider user gets a member number (from "platform.firstMemberNo" on) and a new session; a
 *   user who still holds a session gets 4107 / detail 24577 and that session ends.
 * - POST /session/check|update|heartbeat|logout {memberNo, sessionKey}: recorded as
 *   "session.<op>"; 0 for a live session, else 4108; logout ends it.
 * - POST /report: each report recorded as "report".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class PlatformHandler {

    private static final Map<String, Long> MEMBERS = new HashMap<String, Long>();
    private static final Map<String, Long> SESSIONS = new HashMap<String, Long>();

    static void register(HttpServer server) {
        server.createContext("/launching", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.record("launching", exchange.getRequestURI().toString());
                if (Boolean.TRUE.equals(platform().get("launchingDown"))) {
                    StubServer.reply(exchange, 503, "");
                    return;
                }
                JSONObject info = (JSONObject) StubServer.settings().get("launching");
                StubServer.reply(exchange, 200, info.toJSONString().replace("{address}", StubServer.address()));
            }
        });
        server.createContext("/login/tokenLogin.nhn", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
                StubServer.record("tokenLogin", params);
                StubServer.reply(exchange, 200, tokenLogin(params).toJSONString());
            }
        });
        server.createContext("/session/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String op = exchange.getRequestURI().getPath().substring("/session/".length());
                JSONObject body = StubServer.readJson(exchange);
                if (body == null) {
                    body = new JSONObject();
                }
                StubServer.record("session." + op, body);
                JSONObject reply = new JSONObject();
                synchronized (SESSIONS) {
                    Long member = SESSIONS.get(body.get("sessionKey"));
                    boolean live = member != null && body.get("memberNo") instanceof Number
                            && member == ((Number) body.get("memberNo")).longValue();
                    reply.put("resultCode", live ? 0 : 4108);
                    reply.put("resultMessage", live ? "" : "invalid session");
                    if (live && "logout".equals(op)) {
                        SESSIONS.remove(body.get("sessionKey"));
                    }
                }
                StubServer.reply(exchange, 200, reply.toJSONString());
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject report = StubServer.readJson(exchange);
                if (report == null) {
                    StubServer.reply(exchange, 400, "{\"resultCode\":400}");
                    return;
                }
                StubServer.record("report", report);
                StubServer.reply(exchange, 200, "{\"resultCode\":0}");
            }
        });
    }

    private static JSONObject platform() {
        return (JSONObject) StubServer.settings().get("platform");
    }

    private static JSONObject tokenLogin(Map<String, String> params) {
        JSONObject reply = new JSONObject();
        JSONObject idps = (JSONObject) ((JSONObject) StubServer.settings().get("launching")).get("idps");
        JSONObject idp = (JSONObject) idps.get(params.get("snsCd"));
        if (idp == null || !idp.get("clientId").equals(params.get("clientId")) || !idp.get("id").equals(params.get("snsClientId"))
                || !idp.get("secret").equals(params.get("snsClientSecret")) || empty(params.get("snsUserId"))
                || empty(params.get("snsToken"))) {
            reply.put("resultCode", 16385);
            reply.put("resultMessage", "invalid identity provider login");
            return reply;
        }
        synchronized (SESSIONS) {
            String user = params.get("snsCd") + ":" + params.get("snsUserId");
            Long member = MEMBERS.get(user);
            if (member == null) {
                member = ((Number) platform().get("firstMemberNo")).longValue() + MEMBERS.size();
                MEMBERS.put(user, member);
            }
            if (SESSIONS.containsValue(member)) {
                SESSIONS.values().remove(member);
                reply.put("resultCode", 4107);
                reply.put("detailCode", 24577);
                reply.put("resultMessage", "duplicate session");
                return reply;
            }
            String session = UUID.randomUUID().toString();
            SESSIONS.put(session, member);
            reply.put("resultCode", 0);
            reply.put("memberNo", member);
            reply.put("sessionKey", session);
        }
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
