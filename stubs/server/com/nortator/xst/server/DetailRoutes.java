// Paths of the detail screens, join and cancel, alarms, result links and share jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class DetailRoutes {

    private DetailRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
