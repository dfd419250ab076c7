package stubserver;

import com.sun.net.httpserver.HttpServer;

final class PromotionHandler {

    static void register(HttpServer server) {
    }
}
