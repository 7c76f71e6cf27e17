// Paths of the home feed and search jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class HomeSearchRoutes {

    private HomeSearchRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
