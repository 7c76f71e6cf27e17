// Paths of moments and the message box jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class MomentsMessageRoutes {

    private MomentsMessageRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
