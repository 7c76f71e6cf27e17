/*
 * Tests LinkHelper, which takes a link preview's title, description and thumbnail from a loaded
 * page's HTML. The results are reported on the main looper, so each test idles the looper before
 * counting onParsed calls through the subclass. Only the first parse of a load is kept until
 * onLoadStarted clears the helper. A failed load still reports once, with its fields left null.
 */
package com.nortator.xst.moments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LinkHelperTest {

    /**
     * Counts onParsed calls; JUnit makes a new test instance for each method, so the count starts
     * at 0.
     */
    private int parsedCalls;

    private LinkHelper newHelper() {
        return new LinkHelper() {
            @Override
            void onParsed() {
                parsedCalls++;
            }
        };
    }

    @Test
    public void pageTitleDescriptionAndOgImageAreTakenOnceOnTheMainThread() {
        LinkHelper helper = newHelper();
        helper.onParsingHtml("<head><title> 学术 &amp; 会议 </title>"
                + "<meta content=\"会议简介\" name=\"description\">"
                + "<meta property=\"og:image\" content=\"http://127.0.0.1/a.png\"></head>"
                + "<body><img src=\"http://127.0.0.1/b.png\"></body>");
        // isParsed is already true, but onParsed waits for the main looper, so the count is still
        // 0.
        assertTrue(helper.isParsed());
        assertEquals(0, parsedCalls);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, parsedCalls);
        // The title is trimmed and its entity decoded, with &amp; becoming &.
        assertEquals("学术 & 会议", helper.getTitle());
        assertEquals("会议简介", helper.getDescription());
        // When both an og:image meta and an img tag are present, the og:image is taken.
        assertEquals("http://127.0.0.1/a.png", helper.getThumbnail());

        // A second page for the same load is ignored.
        helper.onParsingHtml("<title>other</title>");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, parsedCalls);
        assertEquals("学术 & 会议", helper.getTitle());
    }

    @Test
    public void firstImageStandsInForAMissingOgImageAndNewLoadsStartClean() {
        LinkHelper helper = newHelper();
        // With no og:image, the first img src is taken, even in single quotes and after another
        // attribute.
        helper.onParsingHtml("<title>t</title><p><img class=\"x\" src='http://127.0.0.1/first.jpg'></p>");
        shadowOf(getMainLooper()).idle();
        assertEquals("http://127.0.0.1/first.jpg", helper.getThumbnail());
        assertNull(helper.getDescription());

        helper.onLoadStarted();
        assertFalse(helper.isParsed());
        assertNull(helper.getTitle());
        assertNull(helper.getThumbnail());
    }

    @Test
    public void parsingWaitsForEightyPercentAndAFailedLoadStillReports() {
        LinkHelper helper = newHelper();
        // 79 is below the 80 percent progress that parsing waits for, and 80 itself is enough.
        assertFalse(helper.isParseReady(79));
        assertTrue(helper.isParseReady(80));

        // A failure marks the load as parsed and reports once, with the title left null.
        helper.onLoadFailed();
        shadowOf(getMainLooper()).idle();
        assertTrue(helper.isParsed());
        assertEquals(1, parsedCalls);
        assertNull(helper.getTitle());
    }
}
