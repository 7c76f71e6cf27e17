// Paths of the hall, tag filter, push subscriptions and work site jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class HallRoutes {

    private HallRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
