/*
 * Times DoubleUtils' click guards with real sleeps. The two checks keep separate timestamps, with
 * a 300 ms double-click window and a 1000 ms rapid-click window.
 */
package com.nortator.baselib.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DoubleUtilsTest {

    @Test
    public void doubleAndRapidClicksKeepSeparateWindows() throws InterruptedException {
        // The state is static and shared between tests, so waiting past 1000 ms first clears both
        // windows.
        Thread.sleep(1010);
        assertFalse(DoubleUtils.isDoubleClick());
        assertFalse(DoubleUtils.isRapidClick());
        assertTrue(DoubleUtils.isDoubleClick());

        Thread.sleep(350);
        assertFalse(DoubleUtils.isDoubleClick()); // 300 ms passed
        assertTrue(DoubleUtils.isRapidClick());   // still within 1000 ms
    }

    @Test
    public void rejectedClickDoesNotRestartTheWindow() throws InterruptedException {
        Thread.sleep(310);
        assertFalse(DoubleUtils.isDoubleClick());
        Thread.sleep(150);
        assertTrue(DoubleUtils.isDoubleClick());
        Thread.sleep(270);
        // 420 ms have passed since the accepted click, which is outside 300 ms. Had the rejected
        // click at 150 ms restarted the window, only 270 ms would count.
        assertFalse(DoubleUtils.isDoubleClick());
    }
}
