/*
 * Checks UmengDeviceUtil's stored marks and settings on the Robolectric application. getInstance
 * gives the util and initPrefs binds it to its preferences; calling initPrefs a second time
 * reloads them, which shows that what was written is kept.
 */
package com.nortator.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengDeviceUtilTest {

    private UmengDeviceUtil freshUtil() {
        Application app = RuntimeEnvironment.getApplication();
        UmengDeviceUtil util = UmengDeviceUtil.getInstance(app);
        util.initPrefs(app);
        return util;
    }

    @Test
    public void readMarksReportUnreadOnlyTheFirstTime() {
        UmengDeviceUtil util = freshUtil();
        // Each consume call reports the stored mark and then sets it, so the first call gives
        // false and every later one true.
        assertFalse(util.consumeShouqiReadInfo());
        assertTrue(util.consumeShouqiReadInfo());
        assertFalse(util.consumeTopicReply());
        assertTrue(util.consumeTopicReply());
    }

    @Test
    public void storedValuesSurviveANewInstanceOfThePrefs() {
        UmengDeviceUtil util = freshUtil();
        // Defaults: punch reminders on and an empty search history.
        assertTrue(util.isPunchRemind());
        assertEquals("", util.getSubSearchHistory());
        util.setPunchRemind(false);
        util.setSubSearchHistory("{\"1\":\"课题\"}");
        // A second initPrefs reads the same storage again, so the values written just before must
        // still be there.
        util.initPrefs(RuntimeEnvironment.getApplication());
        assertFalse(util.isPunchRemind());
        assertEquals("{\"1\":\"课题\"}", util.getSubSearchHistory());
    }
}
