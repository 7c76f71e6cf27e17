/*
 * Throttles refreshes across the process: the first call, or any call 30 or more minutes after the
 * last granted one, returns true and restarts the interval.
 */
package com.nortator.procalendar.util;

public class MessageRefreshUtil {
    private static long lastRefreshTime = 0;
    private static final long REFRESH_INTERVAL_SECONDS = 30 * 60L;

    public static boolean isRefreshDue() {
        long currentSeconds = System.currentTimeMillis() / 1000;
        if (currentSeconds - lastRefreshTime < REFRESH_INTERVAL_SECONDS) {
            return false;
        }
        lastRefreshTime = currentSeconds;
        return true;
    }
}
