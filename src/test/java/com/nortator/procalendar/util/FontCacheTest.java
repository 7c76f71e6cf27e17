/*
 * Checks that the shared FontCache, got from the application context, builds a new
 * CustomTypefaceSpan on every call instead of handing back one instance.
 */
package com.nortator.procalendar.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontCacheTest {

    @Test
    public void everyHeadingGetsItsOwnSpan() {
        FontCache cache = FontCache.getInstance(RuntimeEnvironment.getApplication());
        CustomTypefaceSpan first = cache.getTypefaceHolder();
        assertNotNull(first);
        // Two calls must give two distinct objects, so each heading can hold its own span.
        assertNotSame(first, cache.getTypefaceHolder());
    }
}
