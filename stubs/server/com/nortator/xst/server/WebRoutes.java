// Paths of web pages, file preview, deep links, push taps and upgrade jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class WebRoutes {

    private WebRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
