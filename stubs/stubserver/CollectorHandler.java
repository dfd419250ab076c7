package stubserver;

import com.sun.net.httpserver.HttpServer;

final class CollectorHandler {

    static void register(HttpServer server) {
    }
}
