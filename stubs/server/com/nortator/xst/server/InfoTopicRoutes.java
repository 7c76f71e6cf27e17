// Paths of the info tab, articles, topics, favorites and admin jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

final class InfoTopicRoutes {

    private InfoTopicRoutes() {
    }

    static void register(ApiServer server, Store store) {
    }
}
