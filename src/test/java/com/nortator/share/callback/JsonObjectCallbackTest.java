/*
 * Checks how JsonObjectCallback turns a response body into either onDataObject or onError. Every
 * callback made in one test adds to the shared calls list, so the order of the entries shows the
 * order of the events across several calls of onSuccess.
 */
package com.nortator.share.callback;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class JsonObjectCallbackTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * throwInData makes onDataObject throw after it has recorded its entry, which shows that an
     * exception from the handler is caught and reported through onError instead of escaping
     * onSuccess.
     */
    private JsonObjectCallback callback(boolean throwInData) {
        return new JsonObjectCallback("test") {
            @Override
            public void onDataObject(JSONObject data) {
                calls.add("data:" + data.getString("name"));
                if (throwInData) {
                    throw new IllegalStateException("bad data");
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                calls.add("error:" + errCode + ":" + errMsg);
            }
        };
    }

    @Test
    public void onlyCodeOneDeliversDataOtherCodesGiveServerMessage() {
        callback(false).onSuccess(null, "{\"code\":1,\"message\":\"ok\",\"data\":{\"name\":\"x\"}}");
        // Any code other than 1 passes the server's own code and message to onError, and the null
        // data is not handed on.
        callback(false).onSuccess(null, "{\"code\":401,\"message\":\"未登录\",\"data\":null}");
        assertEquals("[data:x, error:401:未登录]", calls.toString());
    }

    @Test
    public void malformedBodyOrThrowingHandlerEndsAsError1002WithEmptyMessage() {
        // A body that is not JSON at all ends as error 1002 with an empty message, not as an
        // exception.
        callback(false).onSuccess(null, "<html>");
        // Here data:y is recorded first, and the handler's exception then becomes a second entry,
        // error 1002 with an empty message.
        callback(true).onSuccess(null, "{\"code\":1,\"data\":{\"name\":\"y\"}}");
        assertEquals("[error:1002:, data:y, error:1002:]", calls.toString());
    }
}
