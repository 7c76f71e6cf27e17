/*
 * Static checks and tweaks that each read or change one platform service or window: permission
 * state, the active network, the activity window's alpha, and whether the device can run 32-bit
 * ARM code.
 */
package com.nortator.baselib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

/**
 * 网络、权限与窗口工具类
 */
public class PackageUtils {

    /** 是否已获得权限 */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No ConnectivityManager and no active network both count as offline.
        return info != null && info.isConnected();
    }

    /** 设置窗口透明度, 弹窗时置灰背景, 1.0为恢复 */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        // The window's attribute object is changed and passed back to setAttributes, which applies
        // it to the whole window.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        setBackgroundAlpha(activity, alpha);
    }

    /** X5内核只有32位ARM的库, 设备能运行32位ARM程序时才初始化 */
    public static boolean shouldInitX5(Context context) {
        // Matches both armeabi and armeabi-v7a; on a 64-bit-only device the list is empty and the
        // result is false.
        for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
            if (abi.startsWith("armeabi")) {
                return true;
            }
        }
        return false;
    }
}
