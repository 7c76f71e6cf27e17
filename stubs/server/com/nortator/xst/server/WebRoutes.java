// Paths of web pages, file preview, deep links, push taps and upgrade jobs, registered from ApiServer.routes().
package com.nortator.xst.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class WebRoutes {

    private static Store seen;

    private WebRoutes() {
    }

    static void register(ApiServer server, Store store) {
        seen = store;
        // SET_MESSAGE_STATUS_URL (= URL_MESSAGE_STATUS): a tapped push names its message by message_token (the literal
        // "empty_token" when the push had none: nothing to mark). Calls by id go on to MomentsMessageRoutes' handler.
        final ApiServer.Handler byId = server.handler("user/set_message_status");
        server.on("user/set_message_status", c -> {
            String token = c.param("message_token");
            if (token.isEmpty()) {
                return byId.handle(c);
            }
            JSONObject message = store.find("messages", "message_token", token);
            if (message != null) {
                message.put("status", "0".equals(c.param("status")) ? 0 : 1);
            }
            return null;
        });
    }

    /** A copy of the stored message that a push names by its token, or null. */
    public static JSONObject pushedMessage(String messageToken) {
        ApiServer.start();
        synchronized (seen) {
            JSONObject m = seen.find("messages", "message_token", messageToken);
            return m == null ? null : JSON.parseObject(JSON.toJSONString(m));
        }
    }
}
