package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The payment server, from the settings' "payment" product table; each request body is JSON:
 * - POST /payment/prepare {header, jsonInfo}: recorded as "payment.prepare". An unknown product
 *   answers 524290. A product with an "agreementCode" answers that code and its "returnUrl". Else
 *   a transaction is opened (recorded as "payment.transaction": txId, paymentSequence, productId,
 *   memberNo, storeId, given) and the answer carries txId, billingPaymentSequence, price,
 *   productName and useConfirmPopup; "transactions": false answers txId 0 and opens none,
 *   "billingSequence": false leaves out the payment sequence.
 * - POST /payment/additem {header, receipt, signature}: recorded as "payment.additem". An unknown
 *   txId is HTTP 404; a transaction already given answers 528390; else it is marked given.
 * - POST /payment/log {log}: the client log is recorded as "payment.log".
 */
final class PaymentHandler {

    private static final Map<Long, JSONObject> TRANSACTIONS = new HashMap<Long, JSONObject>();

    static void register(HttpServer server) {
        server.createContext("/payment/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String op = exchange.getRequestURI().getPath().substring("/payment/".length());
                JSONObject body = StubServer.readJson(exchange);
                if (body == null) {
                    StubServer.reply(exchange, 400, "");
                    return;
                }
                StubServer.record("payment." + op, "log".equals(op) ? body.get("log") : body);
                JSONObject reply;
                synchronized (TRANSACTIONS) {
                    if ("prepare".equals(op)) {
                        reply = prepare((JSONObject) body.get("header"));
                    } else if ("additem".equals(op)) {
                        Object txId = ((JSONObject) body.get("header")).get("txId");
                        JSONObject tx = TRANSACTIONS.get(txId instanceof Number ? ((Number) txId).longValue() : null);
                        if (tx == null) {
                            StubServer.reply(exchange, 404, "");
                            return;
                        }
                        reply = tx.get("given").equals(Boolean.TRUE) ? answer(528390, "FAIL", "item already given") : answer(0, "SUCCESS", "item given");
                        tx.put("given", Boolean.TRUE);
                    } else if ("log".equals(op)) {
                        reply = answer(0, "SUCCESS", "");
                    } else {
                        StubServer.reply(exchange, 404, "");
                        return;
                    }
                }
                StubServer.reply(exchange, 200, reply.toJSONString());
            }
        });
    }

    private static JSONObject prepare(JSONObject header) {
        JSONObject settings = (JSONObject) StubServer.settings().get("payment");
        String productId = (String) header.get("productId");
        JSONObject product = (JSONObject) ((JSONObject) settings.get("products")).get(productId);
        if (product == null) {
            return answer(524290, "FAIL", "unknown product " + productId);
        }
        if (product.get("agreementCode") != null) {
            JSONObject reply = answer(((Number) product.get("agreementCode")).intValue(), "FAIL", "payment agreement needed");
            reply.put("returnUrl", ((String) product.get("returnUrl")).replace("{address}", StubServer.address()));
            return reply;
        }
        JSONObject reply = answer(0, "SUCCESS", "prepared");
        reply.put("price", product.get("price"));
        reply.put("productName", product.get("name"));
        reply.put("useConfirmPopup", Boolean.TRUE.equals(product.get("useConfirmPopup")));
        long txId = 0;
        if (!Boolean.FALSE.equals(product.get("transactions"))) {
            txId = ((Number) settings.get("firstTxId")).longValue() + TRANSACTIONS.size();
            JSONObject tx = new JSONObject();
            tx.put("txId", txId);
            tx.put("paymentSequence", "PS" + txId);
            tx.put("productId", productId);
            tx.put("memberNo", header.get("memberNo"));
            tx.put("storeId", header.get("storeId"));
            tx.put("given", Boolean.FALSE);
            TRANSACTIONS.put(txId, tx);
            StubServer.record("payment.transaction", tx);
            if (!Boolean.FALSE.equals(product.get("billingSequence"))) {
                reply.put("billingPaymentSequence", tx.get("paymentSequence"));
            }
        }
        reply.put("txId", txId);
        return reply;
    }

    private static JSONObject answer(int code, String status, String message) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("status", status);
        reply.put("message", message);
        return reply;
    }
}
