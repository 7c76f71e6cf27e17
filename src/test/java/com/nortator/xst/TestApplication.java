/*
 * Starts the test API server ahead of the app's own startup. On teardown it waits for pending
 * requests and replaces EventBus's default instance, so nothing from one test reaches the screens
 * or users of the next.
 */
package com.nortator.xst;

import com.nortator.procalendar.ProApplication;

import cn.finalteam.okhttpfinal.InFlightRequests;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's ProApplication with the API stand-in started first (robolectric.properties names it for the tests), so
 * that ConstantApi, whichever test loads it first, reads the stand-in's address.
 */
public class TestApplication extends ProApplication {

    @Override
    public void onCreate() {
        // This must come before super.onCreate, since the app's startup code runs inside that
        // call.
        TestSupport.server();
        super.onCreate();
    }

    /**
     * Robolectric ends each test here and clears the main looper after: requests still on their way are waited for, so
     * that their answers land in this test's looper and not in the next test's, on screens that test never opened. The
     * screens the test left open leave the EventBus too (its default instance starts anew), so that an event of the
     * next test, such as its sign-in, makes none of them send requests as that test's user.
     */
    @Override
    public void onTerminate() {
        InFlightRequests.await();
        try {
            // defaultInstance is a private static field, so it is set through reflection with null
            // as the target; if the field is not found, the teardown fails with
            // IllegalStateException.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
