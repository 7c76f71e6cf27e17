// Paths of the mine tab and account jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class MineRoutes {

    private MineRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
