/*
 * Checks RefreshUtil's static flags. consumeRefresh reports a requested refresh once, however
 * often it was requested, and shouldRefreshMember is due at most once in its window.
 */
package com.nortator.procalendar.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RefreshUtilTest {

    @Test
    public void requestedRefreshIsConsumedOnce() {
        // The state is static and shared by tests in the same JVM, so the first call clears any
        // request left behind.
        RefreshUtil.consumeRefresh();
        assertFalse(RefreshUtil.consumeRefresh());
        RefreshUtil.requestRefresh();
        RefreshUtil.requestRefresh();
        assertTrue(RefreshUtil.consumeRefresh());
        assertFalse(RefreshUtil.consumeRefresh());
    }

    @Test
    public void memberRefreshIsDueOncePerWindow() {
        // The first call may return either value, depending on earlier tests. Only the call made
        // straight after it must be false.
        RefreshUtil.shouldRefreshMember();
        assertFalse(RefreshUtil.shouldRefreshMember());
    }
}
