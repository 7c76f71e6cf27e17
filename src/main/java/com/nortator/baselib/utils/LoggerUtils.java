/*
 * A logging wrapper around the Logger library, gated by one static debug flag. It also sends
 * analytics events through MobclickAgent, but only when debugging is off.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

public class LoggerUtils {
    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        // The adapter reads debugEnabled each time it is asked, so later changes to the flag apply
        // to all Logger output.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return debugEnabled;
            }
        });
    }

    public static void logJsonIfEnabled(String tag, JSON json) {
        if (debugEnabled) {
            // The tag is logged as its own message with an empty argument array, and the content
            // follows as a second entry.
            Logger.d(tag, new Object[0]);
            Logger.d(json.toJSONString());
        }
    }

    public static void logIfEnabled(String tag, String msg) {
        if (debugEnabled) {
            Logger.d(tag, new Object[0]);
            // The cast selects Logger.d(Object) instead of the formatting String overload.
            Logger.d((Object) msg);
        }
    }

    public static void logExceptionIfEnabled(Throwable throwable) {
        if (debugEnabled) {
            throwable.printStackTrace();
        }
    }

    public static void logMessage(String tag, String msg) {
        // These unconditional variants skip the flag check here, but their output still passes
        // through the registered adapters.
        Logger.d(tag, new Object[0]);
        Logger.d(msg);
    }

    public static void logJson(String tag, JSON json) {
        Logger.d(tag, new Object[0]);
        Logger.d(json.toJSONString());
    }

    public static void logTag(String tag) {
        Logger.d(tag, new Object[0]);
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logTag2(String tag) {
        Logger.d(tag, new Object[0]);
    }

    public static void logRaw(String msg) {
        Logger.d(msg);
    }

    public static void trackEvent(Context context, String event) {
        // Events are sent only in non-debug runs, with a context and a non-empty event name.
        if (!debugEnabled && context != null) {
            if (!TextUtils.isEmpty(event)) {
                MobclickAgent.onEvent(context, event);
            }
        }
    }
}
