/*
 * Keeps two static refresh signals: a one-shot home-page flag that is set by one call and cleared
 * by being read, and a member refresh clock that lets a refresh through at most once per interval.
 */
package com.nortator.procalendar.util;

/**
 * Process-wide refresh flags; state is static and lost when the process ends.
 */
public class RefreshUtil {
    private static boolean homeRefreshRequested = false;
    /**
     * Seconds since the epoch of the last approved member refresh; 0 means none yet.
     */
    private static long lastMemberRefreshTime = 0;
    /**
     * 30 * 60 = 1800 seconds.
     */
    private static final long MEMBER_REFRESH_INTERVAL_SECONDS = 30 * 60L;

    /**
     * Asks the home page to reload its data the next time it is shown.
     */
    public static void requestRefresh() {
        homeRefreshRequested = true;
    }

    /**
     * True once after each requestRefresh; the request is cleared by this call.
     */
    public static boolean consumeRefresh() {
        boolean requested = homeRefreshRequested;
        homeRefreshRequested = false;
        return requested;
    }

    /**
     * True at most once per 30 minutes; the first call is always due. A due check also records the
     * refresh, so a second caller in the same window gets false.
     */
    public static boolean shouldRefreshMember() {
        // Whole seconds, to match the interval's unit.
        long currentSeconds = System.currentTimeMillis() / 1000;
        // Example: last approved at 1000 s; a call at 2700 s is 1700 s later, below 1800, so it
        // returns false. A call at 2800 s is exactly 1800 s later and returns true.
        if (lastMemberRefreshTime != 0 && currentSeconds - lastMemberRefreshTime < MEMBER_REFRESH_INTERVAL_SECONDS) {
            return false;
        }
        // Records the approval before returning, so the caller gets the whole window whether or
        // not its refresh succeeds.
        lastMemberRefreshTime = currentSeconds;
        return true;
    }
}
