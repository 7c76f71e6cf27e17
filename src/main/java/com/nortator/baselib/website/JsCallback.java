/*
 * Callback contract that receives a tag together with its parsed fastjson payload.
 */
package com.nortator.baselib.website;

import com.alibaba.fastjson.JSONObject;

public interface JsCallback {
    void onCallback(String tag, JSONObject json);
}
