/*
 * Checks with Robolectric that activities extending BaseActivity are recorded in ActivityStack as
 * they are set up. It also checks that clearStack finishes all but the bottom one, while removal
 * from the list waits for destroy.
 */
package com.nortator.baselib;

import com.nortator.baselib.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    public static class Page extends BaseActivity {
    }

    @Before
    public void setUp() {
        // The list is static, so activities left over from earlier tests would otherwise change
        // the counts.
        ActivityStack.getActivities().clear();
    }

    @Test
    public void clearStackFinishesEverythingAboveTheBottomPage() {
        Page home = Robolectric.buildActivity(Page.class).setup().get();
        Page hub = Robolectric.buildActivity(Page.class).setup().get();
        ActivityController<Page> top = Robolectric.buildActivity(Page.class).setup();
        assertSame(top.get(), ActivityStack.getInstance().getCurrentActivity());

        ActivityStack.getInstance().clearStack();

        assertFalse(home.isFinishing());
        assertTrue(hub.isFinishing());
        assertTrue(top.get().isFinishing());

        // Destroying the top page drops it from the list, so three minus one leaves 2. Hub is
        // finishing but not yet destroyed, so it is now current.
        top.pause().stop().destroy();
        assertEquals(2, ActivityStack.getActivities().size());
        assertSame(hub, ActivityStack.getInstance().getCurrentActivity());
    }
}
