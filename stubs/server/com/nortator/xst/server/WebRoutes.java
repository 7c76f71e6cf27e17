// Reads for the web pages, file preview, deep links, push taps and upgrade job tests. A tapped push marks its message
// through SET_MESSAGE_STATUS_URL, which MomentsMessageRoutes answers.
package com.nortator.xst.server;

import com.alibaba.fastjson.JSONObject;

public final class WebRoutes {

    private WebRoutes() {
    }

    /** A copy of the stored message that a push names by its token, or null. */
    public static JSONObject pushedMessage(String messageToken) {
        return ApiServer.stored("messages", "message_token", messageToken);
    }
}
