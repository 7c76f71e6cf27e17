/*
 * Pins down how a timeline item picks its row kind from its type and image count, and when two
 * items count as the same moment. The item helper leaves images null when no path is passed. The
 * empty-list case is set by hand afterwards, so both ways of having no images are covered.
 */
package com.nortator.xst.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TimelineMomentStatusTest {

    private static TimelineMomentStatus.TimelineItem item(String id, String type, String... images) {
        TimelineMomentStatus.TimelineItem item = new TimelineMomentStatus.TimelineItem();
        item.id = id;
        item.type = type;
        // No paths give null rather than an empty list.
        item.images = images.length == 0 ? null : Arrays.asList(images);
        return item;
    }

    @Test
    public void typeAndImageCountPickTheRowKind() {
        // Type "2" with exactly one image is a lone picture, and with two or more it is a
        // multi-image row. Type "3" is a link and type "1" is plain text.
        assertEquals("only_picture", item("1", "2", "a.jpg").getMultipleKeys());
        assertEquals("complex_image", item("1", "2", "a.jpg", "b.jpg").getMultipleKeys());
        assertEquals("news_link", item("1", "3").getMultipleKeys());
        assertEquals("text", item("1", "1").getMultipleKeys());
        // Type "2" with no images falls back to text, whether images is null or empty.
        TimelineMomentStatus.TimelineItem noImages = item("1", "2");
        assertEquals("text", noImages.getMultipleKeys());
        noImages.images = Collections.emptyList();
        assertEquals("text", noImages.getMultipleKeys());
    }

    @Test
    public void itemsAreTheSameMomentWhenTheirIdsMatch() {
        // Only the id decides sameness, so the type may differ. An item of another class, or null,
        // is never the same moment.
        assertTrue(item("7", "1").isEqualsTo(item("7", "3")));
        assertFalse(item("7", "1").isEqualsTo(item("8", "1")));
        assertFalse(item("7", "1").isEqualsTo(new TimelineMomentStatusLoading()));
        assertFalse(item("7", "1").isEqualsTo(null));
    }
}
