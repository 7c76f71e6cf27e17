/*
 * Turns a raw HTTP response string into callbacks. The body is parsed as a JSON object: code 1
 * passes its data array to onDataArray, and any other code passes the code and message to onError.
 * Both hooks do nothing here and are meant for subclasses to override.
 */
package com.nortator.share.callback;

import cn.finalteam.okhttpfinal.StringHttpRequestCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;

import okhttp3.Headers;

public class JsonArrayCallback extends StringHttpRequestCallback {

    private String tag;

    public JsonArrayCallback(String tag) {
        this.tag = tag;
    }

    public void onDataArray(JSONArray array) {

    }

    public void onError(int errCode, String errMsg) {

    }

    @Override
    public final void onSuccess(Headers headers, String responseStr) {
        try {
            JSONObject response = JSON.parseObject(responseStr);
            if (LoggerUtils.isDebugEnabled()) {
                LoggerUtils.logMessage(tag,response.toJSONString());
            }
            // A body that cannot be parsed, or that has no code, throws here and ends in the
            // catch.
            if (response.getInteger("code") == 1) {
                onDataArray(response.getJSONArray("data"));
            } else {
                onError(response.getInteger("code"), response.getString("message"));
            }
        } catch (Exception e) {
            // The catch goes through onFailure with code 1002, so a subclass overriding onFailure
            // also sees bad bodies; onError then gets an empty message.
            onFailure(1002, responseStr);
            LoggerUtils.logExceptionIfEnabled(e);
        }
    }

    @Override
    public void onFailure(int i, String s) {
        if (LoggerUtils.isDebugEnabled()) {
            LoggerUtils.logMessage(tag, "failure code " + i + " msg " + s);
        }
        onError(i,"");
    }
}
