/*
 * Checks that formatDecimal pads or rounds numbers to two decimals and returns input it cannot
 * parse unchanged, including null.
 */
package com.nortator.xst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CourseUtilsTest {

    @Test
    public void formatsToTwoDecimals() {
        assertEquals("3.50", CourseUtils.formatDecimal("3.5"));
        assertEquals("12.00", CourseUtils.formatDecimal("12"));
        // 4.666 rounds up to 4.67.
        assertEquals("4.67", CourseUtils.formatDecimal("4.666"));
    }

    @Test
    public void returnsUnparsableInputAsItCame() {
        assertEquals("abc", CourseUtils.formatDecimal("abc"));
        assertNull(CourseUtils.formatDecimal(null));
    }
}
