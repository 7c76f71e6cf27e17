/*
 * Lets page script send named messages to the hosting screen. The host calls attach with its
 * Activity and web view. Script calls arrive on a background bridge thread, are parsed into a JSON
 * object, then are posted to the main thread, where the Activity receives them if it implements
 * JsCallback. Both references are weak, so the bridge never keeps the screen alive.
 */
package com.nortator.procalendar.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.baselib.utils.LoggerUtils;
import com.nortator.baselib.website.JsCallback;
import com.nortator.procalendar.customview.BaseWebView;

import java.lang.ref.WeakReference;

/**
 * 网页与原生的桥, 以 "XST" 注入网页: 网页调用 XST.postMessage(tag, json),
 * 消息在主线程交给宿主 Activity 的 JsCallback.onCallback(tag, 参数).
 */
public class FoundationJavaScript {

    /**
     * Bound to the main looper so callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty until attach runs; messages arriving before that are dropped on the main thread.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private WeakReference<BaseWebView> webViewRef = new WeakReference<>(null);

    public void attach(Activity activity, BaseWebView webView) {
        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
    }

    /**
     * 网页发来的消息, 在 JavaBridge 线程上调用.
     *
     * @param tag  消息名, 如 end_loading, send_comment
     * @param json 消息参数, JSON 对象字符串, 可为空
     */
    @JavascriptInterface
    public void postMessage(final String tag, final String json) {
        if (LoggerUtils.isDebugEnabled()) {
            LoggerUtils.logRaw("js message : " + tag + " " + json);
        }
        JSONObject args;
        try {
            // An empty or null json becomes an empty object rather than an error.
            args = TextUtils.isEmpty(json) ? new JSONObject() : JSON.parseObject(json);
        } catch (Exception e) {
            // 参数不是 JSON 对象时丢弃这条消息
            return;
        }
        // The callback never receives null, even when parsing returns no object.
        final JSONObject params = args == null ? new JSONObject() : args;
        handler.post(() -> {
            Activity activity = activityRef.get();
            // 页面或宿主已销毁时不再回调
            if (activity == null || activity.isFinishing() || webViewRef.get() == null) {
                return;
            }
            // Activities that do not implement JsCallback silently ignore every message.
            if (activity instanceof JsCallback) {
                ((JsCallback) activity).onCallback(tag, params);
            }
        });
    }
}
