/*
 * Debounces clicks with two independent static timestamps. Each check reports true while the gap
 * to the last accepted click is under its limit, 300 ms or 1000 ms.
 */
package com.nortator.baselib.utils;

public class DoubleUtils {

    /**
     * 间隔时长控制在300毫秒，为双击的时长
     */
    private static final long DOUBLE_CLICK_INTERVAL = 300;
    private static long lastClickTime;

    /**
     * 判断上一次的点击时间，判断是否双击
     */
    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = (currentTime - lastClickTime);
        // The timestamp updates only on accepted clicks. So clicks at 0, 200 and 350 ms give
        // false, true, false, because 350 is measured from 0.
        if (timeInterval < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 间隔时长控制在1000毫秒，为快速重复点击的时长
     */
    private static final long RAPID_CLICK_INTERVAL = 1000;
    private static long lastRapidClickTime;

    /**
     * 判断上一次的点击时间，判断是否快速重复点击
     */
    public static boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = (currentTime - lastRapidClickTime);
        if (timeInterval < RAPID_CLICK_INTERVAL) {
            return true;
        }
        lastRapidClickTime = currentTime;
        return false;
    }

}
