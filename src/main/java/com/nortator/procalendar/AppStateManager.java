/*
 * Counts activities between onStart and onStop across the app and tells every listener when that
 * count leaves or returns to zero. register hooks the single shared instance into the
 * Application's lifecycle callbacks; listeners added at any time join the next notification.
 * Because a new activity starts before the old one stops, moving between pages takes the count 1,
 * 2, 1 and notifies nothing.
 */
package com.nortator.procalendar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用前后台状态管理: 统计处于 started 状态的 Activity 数量,
 * 从 0 变为 1 时通知进入前台, 从 1 变为 0 时通知进入后台.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    private static AppStateManager instance;

    /**
     * Copy-on-write, so a listener that adds another listener while being notified does not
     * disturb the loop.
     */
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    // 当前处于 started 状态的 Activity 数量
    private int startedCount;

    private AppStateManager() {
    }

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    /**
     * 在 Application 中注册 Activity 生命周期回调, 只需注册一次.
     */
    public static void register(Application application) {
        AppStateManager manager = getInstance();
        // 先移除再注册, 重复调用也只会收到一份回调
        application.unregisterActivityLifecycleCallbacks(manager);
        application.registerActivityLifecycleCallbacks(manager);
    }

    public void addListener(AppStateListener listener) {
        // Null and a listener already added are ignored, so each is notified once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            for (AppStateListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop without a matching start, e.g. for an activity already started when register ran,
        // leaves the count at 0 instead of going negative.
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                for (AppStateListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 前后台切换监听
     */
    public interface AppStateListener {
        // 应用回到前台
        void onForeground();

        // 应用退到后台
        void onBackground();
    }
}
