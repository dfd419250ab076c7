package stubserver;

import com.sun.net.httpserver.HttpServer;

final class PaymentHandler {

    static void register(HttpServer server) {
    }
}
