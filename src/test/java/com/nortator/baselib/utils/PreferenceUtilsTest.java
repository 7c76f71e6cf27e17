/*
 * Checks PreferenceUtils against Robolectric's SharedPreferences: a one-shot main-page flag, a
 * daily launcher value that reports only changes, a tip counter capped at five, and the defaults
 * for missing values. getInstance with no context returns the singleton set up in setUp.
 */
package com.nortator.baselib.utils;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    private Context context;
    private PreferenceUtils prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceUtils.getInstance(context);
        prefs.init(context);
        // Clearing the store before each test keeps counters and flags from earlier tests out of
        // the results.
        prefs.clear2();
    }

    @Test
    public void flagIsConsumedOnceAndResetInTheStore() {
        assertFalse(prefs.consumeMainPageChanged());
        prefs.setMainPageChanged();

        assertTrue(prefs.consumeMainPageChanged());
        assertFalse(prefs.consumeMainPageChanged());
        // The reset is written to the preference file itself, since reading with a default of true
        // still gives false.
        assertFalse(context.getSharedPreferences("preference_cache_pro_calendar", Context.MODE_PRIVATE)
                .getBoolean("procalendar_mainpage_changed", true));
    }

    @Test
    public void dailyLauncherActionCountsOnlyChanges() {
        assertTrue(prefs.updateDailyLauncherAction("2024-05-01"));
        assertFalse(prefs.updateDailyLauncherAction("2024-05-01"));
        assertTrue(prefs.updateDailyLauncherAction("2024-05-02"));
    }

    @Test
    public void tipRemindAllowsFiveTimes() {
        for (int i = 0; i < 5; i++) {
            assertTrue(prefs.tryIncrementTipRemindCount());
        }
        // Five attempts are allowed, so the sixth is refused.
        assertFalse(prefs.tryIncrementTipRemindCount());
    }

    @Test
    public void emailDefaultsToNullWhileStringsDefaultToEmpty() {
        // Email is the one value whose default is null rather than an empty string.
        assertNull(prefs.getEmailVerify());
        assertEquals("", prefs.getString("missing"));
        assertEquals("", prefs.getSubscribeParams());

        prefs.setSubscribeParams("{\"tags\":\"[3,7]\"}");
        assertEquals("{\"tags\":\"[3,7]\"}", PreferenceUtils.getInstance().getSubscribeParams());
    }
}
