// Stand-in for the Umeng push SDK (com.umeng.message): no network, no server. register hands back, on the main
// thread, a device token made from the device (ANDROID_ID, or a random id kept for the process). Messages reach
// the handler set with setMessageHandler only when a test passes them to it.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;
    private static String randomId;

    private final Context context;
    private UmengMessageHandler messageHandler;
    private String deviceToken;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // One agent per application object (a new one when the application is made anew, as between tests).
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token = deviceToken();
        // This stub never calls onFailure, unlike Umeng, which reports registration errors there.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token));
        }
    }

    private synchronized String deviceToken() {
        if (deviceToken == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                synchronized (PushAgent.class) {
                    if (randomId == null) {
                        randomId = UUID.randomUUID().toString();
                    }
                    id = randomId;
                }
            }
            // The token is a 32-character hex string derived from the package name and the id, not
            // a token issued by Umeng's server.
            deviceToken = UUID.nameUUIDFromBytes((context.getPackageName() + ":" + id)
                    .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
        return deviceToken;
    }
}
