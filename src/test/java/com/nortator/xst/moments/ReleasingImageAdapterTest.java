/*
 * Checks the cell count ReleasingImageAdapter reports for a number of image paths. No images give
 * no cells. One to eight images give one cell more than the images. Nine images stay at nine.
 */
package com.nortator.xst.moments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReleasingImageAdapterTest {

    /**
     * Builds an adapter from the given number of distinct paths and returns its cell count.
     */
    private static int cellsFor(int images) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            paths.add("/sdcard/DCIM/" + i + ".jpg");
        }
        ReleasingImageAdapter adapter = new ReleasingImageAdapter();
        adapter.setItems(paths);
        return adapter.getCount();
    }

    @Test
    public void addCellFollowsTheImagesUntilNine() {
        assertEquals(0, cellsFor(0));
        // One image gives two cells, and eight images give nine, so the extra cell fills the ninth
        // place until a ninth image takes it.
        assertEquals(2, cellsFor(1));
        assertEquals(9, cellsFor(8));
        assertEquals(9, cellsFor(9));
    }
}
