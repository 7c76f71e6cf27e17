/*
 * Parses a response body as a JSON object and, when its code is 1, hands its data field as a
 * string to onDataString; other codes go to onError with the code and message. Unlike the array
 * callback, onSuccess is not final, and it passes the parsed body to logJson on every call.
 */
package com.nortator.share.callback;

import cn.finalteam.okhttpfinal.StringHttpRequestCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;

import okhttp3.Headers;

/*
 *   @describe   回调data为string的callback
 */

public class StringDataCallback extends StringHttpRequestCallback {

    private String tag;

    public StringDataCallback(String tag) {
        this.tag=tag;
    }

    public void onDataString(String dataStr) {

    }

    public void onError(int errCode, String errMsg) {

    }

    @Override
    public void onSuccess(Headers headers, String responseStr) {
        try {
            JSONObject response = JSON.parseObject(responseStr);
            LoggerUtils.logJson(tag,response);
            if (response.getInteger("code") == 1) {
                onDataString(response.getString("data"));
            } else {
                onError(response.getInteger("code"), response.getString("message"));
            }
        } catch (Exception e) {
            // A body that fails to parse or lacks a code is reported as failure 1002, and onError
            // then gets an empty message.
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
