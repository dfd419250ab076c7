package stubserver;

import com.sun.net.httpserver.HttpServer;

final class PlatformHandler {

    static void register(HttpServer server) {
    }
}
