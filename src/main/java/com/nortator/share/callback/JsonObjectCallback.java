package com.nortator.share.callback;

import cn.finalteam.okhttpfinal.StringHttpRequestCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;

import okhttp3.Headers;

/**
 * Same flow as the array callback, but "data" is delivered as a JSON object.
 */
public class JsonObjectCallback extends StringHttpRequestCallback {

    private String tag;

    public JsonObjectCallback(String tag) {
        this.tag = tag;
    }

    public void onDataObject(JSONObject data) {

    }

    public void onError(int errCode, String errMsg) {

    }

    @Override
    public final void onSuccess(Headers headers,String responseStr) {
        try {
            JSONObject response = JSON.parseObject(responseStr);
            if(LoggerUtils.isDebugEnabled()){
                LoggerUtils.logMessage(tag,response.toJSONString());
            }
            // Only code 1 succeeds; every other code passes the server "message" to onError.
            if (response.getInteger("code") == 1) {
                onDataObject(response.getJSONObject("data"));
            } else {
                onError(response.getInteger("code"), response.getString("message"));
            }
        } catch (Exception e) {
            // A malformed body or an exception in onDataObject ends up as onError(1002, "").
            failed(1002, responseStr);
            LoggerUtils.logExceptionIfEnabled(e);
        }
    }

    @Override
    public void onFailure(int i, String s) {
        failed(i, s);
    }

    /**
     * Logs the failure in debug builds and hands it to onError. The catch above calls it directly,
     * so a subclass that overrides onFailure handles failed requests only, and a bad body still
     * ends in onError.
     */
    private void failed(int i, String s) {
        if(LoggerUtils.isDebugEnabled()){
            LoggerUtils.logMessage(tag,"failure code " +i+" msg "+s);
        }
        onError(i,"");
    }
}
