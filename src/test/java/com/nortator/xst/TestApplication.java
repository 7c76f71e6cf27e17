package com.nortator.xst;

import com.nortator.procalendar.ProApplication;

/**
 * The app's ProApplication with the API stand-in started first (robolectric.properties names it for the tests), so
 * that ConstantApi, whichever test loads it first, reads the stand-in's address.
 */
public class TestApplication extends ProApplication {

    @Override
    public void onCreate() {
        TestSupport.server();
        super.onCreate();
    }
}
