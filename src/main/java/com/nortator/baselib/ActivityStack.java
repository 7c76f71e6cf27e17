/*
 * Keeps the open activities in one static list, oldest first and the current page last; every
 * ActivityStack shares it. Pages enter through addActivity and leave only through removeActivity,
 * so pages finished by clearStack stay listed until their own removal runs.
 */
package com.nortator.baselib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈: BaseActivity 在 onCreate 时入栈, onDestroy 时出栈.
 * 栈底是最先打开的页面(首页), 栈顶是当前页面.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private static final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * 栈中的页面, 栈底在前; 这是栈本身, 通过迭代器删除即出栈.
     */
    public static List<Activity> getActivities() {
        return activities;
    }

    public void addActivity(Activity activity) {
        // Null and an activity already listed are ignored, so a page appears at most once.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶页面, 栈空时为null
     */
    public Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 清空页面栈: 关闭栈底页面之上的全部页面, 返回到栈底页面
     */
    public void clearStack() {
        // Stops before index 0, so the bottom page stays; with zero or one page nothing is
        // finished.
        for (int i = activities.size() - 1; i > 0; i--) {
            activities.get(i).finish();
        }
    }

    /** 同clearStack */
    public void clear() {
        clearStack();
    }

    /** 同clearStack */
    public void refreshAll() {
        clearStack();
    }

    /** 同clearStack */
    public void finishAllActivities() {
        clearStack();
    }
}
