// Stand-in for the Umeng share SDK (com.umeng.socialize): no network, no other app. Sign-in (getPlatformInfo)
// hands back a test identity through the listener, on the main thread; a test chooses it with system properties
// xst.test.<wechat|qq|sina>.<uid|name|iconurl|openid|unionid|gender|city|province|country|access_token>, and the
// outcome with xst.test.auth.result (complete, cancel or error). isInstall is true unless the platform is listed in
// xst.test.share.uninstalled (e.g. "SINA,QQ"). release drops the answers still pending for its context.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class UMShareAPI {

    /** action values of UMAuthListener callbacks */
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static final Map<Context, UMShareAPI> INSTANCES = new WeakHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        synchronized (INSTANCES) {
            UMShareAPI api = INSTANCES.get(context);
            if (api == null) {
                api = new UMShareAPI();
                INSTANCES.put(context, api);
            }
            return api;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isInstalled(platform);
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (!isInstalled(platform)) {
            post(() -> listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException(platform + " 未安装")));
            return;
        }
        final Map<String, String> identity = testIdentity(platform);
        String result = System.getProperty("xst.test.auth.result", "complete");
        if ("cancel".equals(result)) {
            post(() -> listener.onCancel(platform, ACTION_GET_PROFILE));
        } else if ("error".equals(result)) {
            post(() -> listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("授权失败")));
        } else {
            post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, identity));
        }
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            post(() -> listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>()));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    void post(Runnable r) {
        handler.post(r);
    }

    static boolean isInstalled(SHARE_MEDIA platform) {
        if (platform == null) {
            return false;
        }
        String off = System.getProperty("xst.test.share.uninstalled", "");
        for (String name : off.split(",")) {
            if (name.trim().equals(platform.name())) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> testIdentity(SHARE_MEDIA platform) {
        String p;
        String uidDefault;
        switch (platform) {
            case QQ:
                p = "qq";
                uidDefault = "qq-test-uid";
                break;
            case SINA:
                p = "sina";
                uidDefault = "sina-test-uid";
                break;
            default:
                p = "wechat";
                uidDefault = "wx-test-uid";
                break;
        }
        String uid = prop(p, "uid", uidDefault);
        String name = prop(p, "name", "测试用户");
        String icon = prop(p, "iconurl", "");
        String gender = prop(p, "gender", "男");
        Map<String, String> m = new HashMap<>();
        m.put("uid", uid);
        m.put("openid", prop(p, "openid", uid));
        m.put("unionid", prop(p, "unionid", uid));
        m.put("name", name);
        m.put("screen_name", name);
        m.put("iconurl", icon);
        m.put("profile_image_url", icon);
        m.put("gender", gender);
        m.put("city", prop(p, "city", "北京"));
        m.put("province", prop(p, "province", "北京"));
        m.put("country", prop(p, "country", "中国"));
        String token = prop(p, "access_token", p + "-test-token");
        m.put("access_token", token);
        m.put("accessToken", token);
        m.put("refresh_token", prop(p, "refresh_token", p + "-test-refresh-token"));
        m.put("expires_in", prop(p, "expires_in", "7200"));
        m.put("expiration", m.get("expires_in"));
        return m;
    }

    private static String prop(String platform, String key, String def) {
        return System.getProperty("xst.test." + platform + "." + key, def);
    }
}
