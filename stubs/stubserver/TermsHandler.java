package stubserver;

import com.sun.net.httpserver.HttpServer;

final class TermsHandler {

    static void register(HttpServer server) {
    }
}
