/*
 * Checks that StringDataCallback hands the data field to onDataString as a string whatever its
 * JSON type, and sends any other code with its message to onError.
 */
package com.nortator.share.callback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class StringDataCallbackTest {

    @Test
    public void dataIsReadAsStringOnCodeOne() {
        List<String> calls = new ArrayList<>();
        StringDataCallback callback = new StringDataCallback("test") {
            @Override
            public void onDataString(String dataStr) {
                calls.add("data:" + dataStr);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                calls.add("error:" + errCode + ":" + errMsg);
            }
        };
        // An object in data arrives as its compact JSON text, {"url":"u"}, not as a parsed object.
        callback.onSuccess(null, "{\"code\":1,\"data\":{\"url\":\"u\"}}");
        // A JSON string value arrives without its quotes.
        callback.onSuccess(null, "{\"code\":1,\"data\":\"token\"}");
        // Code 2 is not success, so its code and message go to onError and onDataString is not
        // called.
        callback.onSuccess(null, "{\"code\":2,\"message\":\"过期\"}");
        assertEquals("[data:{\"url\":\"u\"}, data:token, error:2:过期]", calls.toString());
    }
}
