/*
 * Exercises ImageAdapter's selection rules without a RecyclerView: adapter builds one from paths
 * with a limit and records each listener call as an event:value string, and tap simulates a cell
 * click by tagging a plain view with its position. The tests cover the limit in multi-select,
 * replacement in single-select, and that a selection is matched by path rather than by image
 * object.
 */
package com.nortator.share.gallery;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private ImageAdapter adapter(int maxSelect, String... paths) {
        ImageAdapter adapter = new ImageAdapter(context, maxSelect);
        List<GalleryImage> images = new ArrayList<>();
        for (String path : paths) {
            images.add(new GalleryImage(path));
        }
        adapter.setItems(images);
        adapter.setSelectListener((event, value) -> events.add(event + ":" + value));
        return adapter;
    }

    private void tap(ImageAdapter adapter, int position) {
        View cell = new View(context);
        cell.setTag(position);
        adapter.onClick(cell);
    }

    @Test
    public void multiSelectStopsAtTheLimitAndReportsIt() {
        ImageAdapter adapter = adapter(2, "/a.jpg", "/b.jpg", "/c.jpg");
        tap(adapter, 2);
        tap(adapter, 0);
        // The third tap would exceed the limit of 2, so it is refused and reported with the
        // current count, 2.
        tap(adapter, 1);
        assertEquals(Arrays.asList(ImageAdapter.EVENT_SELECTION_CHANGED + ":1",
                ImageAdapter.EVENT_SELECTION_CHANGED + ":2", ImageAdapter.EVENT_LIMIT_REACHED + ":2"), events);
        // paths in the order picked
        assertEquals("[\"/c.jpg\",\"/a.jpg\"]", adapter.getSelectedPathsJson());
        // getFirstPath is the earliest pick, /c.jpg, not the image at the lowest position.
        assertEquals("/c.jpg", adapter.getFirstPath());

        // Tapping a picked image unselects it and the count drops to 1, the fourth event.
        tap(adapter, 2);
        assertEquals(ImageAdapter.EVENT_SELECTION_CHANGED + ":1", events.get(3));
        assertEquals("[\"/a.jpg\"]", adapter.getSelectedPathsJson());
    }

    @Test
    public void singleSelectReplacesThePickAndATapOnItClearsIt() {
        ImageAdapter adapter = adapter(1, "/a.jpg", "/b.jpg");
        tap(adapter, 0);
        // With a limit of 1 a new tap replaces the earlier pick instead of reaching the limit.
        tap(adapter, 1);
        assertEquals("[\"/b.jpg\"]", adapter.getSelectedPathsJson());
        tap(adapter, 1);
        assertEquals("[]", adapter.getSelectedPathsJson());
        // With nothing picked the first path is null.
        assertEquals(null, adapter.getFirstPath());
        // picks in single-select mode report nothing, only the removal does
        assertEquals(Arrays.asList(ImageAdapter.EVENT_SELECTION_CHANGED + ":0"), events);
    }

    @Test
    public void selectionIsKeptByPathAcrossFolders() {
        ImageAdapter adapter = adapter(9, "/dcim/a.jpg", "/dcim/b.jpg");
        tap(adapter, 1);
        // another folder's list holds a new object for the same file
        adapter.setItems(Arrays.asList(new GalleryImage("/dcim/b.jpg")));
        // The new object has the same path as the picked one, so the tap counts as a tap on a
        // picked image and unselects it, leaving an empty list.
        tap(adapter, 0);
        assertEquals("[]", adapter.getSelectedPathsJson());
    }
}
