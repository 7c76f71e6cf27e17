// Paths of my box and courses jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class BoxCourseRoutes {

    private BoxCourseRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
