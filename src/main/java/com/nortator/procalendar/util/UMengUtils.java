/*
 * Starts the share SDK by requesting the UMShareAPI instance with an application-level context. In
 * debug runs it also logs the configured share app ids from BuildConfig.
 */
package com.nortator.procalendar.util;

import android.content.Context;
import android.util.Log;

import com.nortator.procalendar.BuildConfig;
import com.umeng.socialize.UMShareAPI;

/**
 * 友盟 SDK 初始化: 分享与第三方登录(微信、QQ)所用的 UMShareAPI, 调试时输出配置日志.
 */
public class UMengUtils {

    private static final String TAG = "UMengUtils";

    /**
     * @param context Application 的 Context
     * @param debug   是否输出友盟的调试日志
     */
    public static void initSdk(Context context, boolean debug) {
        // Falls back to the given context when no application context is returned, so the call
        // always gets a non-null context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 分享/授权入口, 首次获取即完成初始化
        UMShareAPI.get(appContext);
        // Only debug runs log the configured ids; release runs log nothing.
        if (debug) {
            Log.d(TAG, "wechat: " + BuildConfig.SHARE_WECHAT_APP_ID + ", qq: " + BuildConfig.SHARE_QQ_APP_ID
                    + ", weibo: " + BuildConfig.SHARE_WEIBO_APP_KEY);
        }
    }
}
