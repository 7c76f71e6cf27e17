/*
 * Feeds JsonArrayCallback two response bodies and one transport failure, and records which of the
 * two overridden hooks fire and with what values, in call order.
 */
package com.nortator.share.callback;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class JsonArrayCallbackTest {

    @Test
    public void dataArrayOnCodeOneElseErrorAndFailureMessageIsDropped() {
        List<String> calls = new ArrayList<>();
        JsonArrayCallback callback = new JsonArrayCallback("test") {
            @Override
            public void onDataArray(JSONArray array) {
                calls.add("data:" + array.size());
            }

            @Override
            public void onError(int errCode, String errMsg) {
                calls.add("error:" + errCode + ":" + errMsg);
            }
        };
        // Code 1 hands the data array to onDataArray; it has three elements, so data:3 is
        // recorded.
        callback.onSuccess(null, "{\"code\":1,\"data\":[1,2,3]}");
        callback.onSuccess(null, "{\"code\":0,\"message\":\"失败\"}");
        // A failure reaches onError with its status code, but the test expects an empty message
        // rather than the text passed in.
        callback.onFailure(404, "not found");
        assertEquals("[data:3, error:0:失败, error:404:]", calls.toString());
    }
}
