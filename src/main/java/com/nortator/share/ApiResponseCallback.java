/*
 * Turns the raw response text into a JSON object and passes it on, or reports failure.
 * onSuccess(String) parses and logs the text, then calls onSuccess(JSONObject), which by default
 * calls handleJson. Subclasses override either hook, and onFailure logs under the same tag.
 */
package com.nortator.share;

import cn.finalteam.okhttpfinal.StringHttpRequestCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;

import okhttp3.Headers;

/**
 * 接口应答: 把整个 {"code","message","data"} 解析后交给 onSuccess, 默认转给 handleJson;
 * 是否成功由调用方用 ConstantApi.isSuccess 判断. 网络失败或应答不是 JSON 时走 onFailure.
 */
public class ApiResponseCallback extends StringHttpRequestCallback {

    /**
     * Only used as the log label for this request.
     */
    private String tag;

    public ApiResponseCallback(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSuccess(Headers headers, String responseStr) {
        JSONObject response;
        try {
            // A parse error and a null result both end in onFailure below.
            response = JSON.parseObject(responseStr);
        } catch (RuntimeException e) {
            response = null;
        }
        if (response == null) {
            // The raw text is passed as msg, so the log shows what could not be parsed.
            onFailure(ERROR_RESPONSE_JSON_EXCEPTION, responseStr);
            return;
        }
        LoggerUtils.logIfEnabled(tag, responseStr);
        // The response is logged before handlers run, so it is recorded even if a handler throws.
        onSuccess(response);
    }

    /** 收到并解析了应答(整个信封) */
    public void onSuccess(JSONObject response) {
        // Overriding this without calling super skips handleJson.
        handleJson(response);
    }

    /**
     * Empty by default, so a callback that overrides nothing ignores the response.
     */
    public void handleJson(JSONObject response) {

    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // Overrides should call super to keep this log line.
        LoggerUtils.logIfEnabled(tag, "failure code " + errorCode + " msg " + msg);
    }
}
