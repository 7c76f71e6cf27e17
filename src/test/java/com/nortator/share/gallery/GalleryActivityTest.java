/*
 * Starts GalleryActivity with a limit of nine picks, then feeds it a cursor of four image paths
 * directly through onLoadFinished as a loader would. The folder and image adapters, reached
 * through their RecyclerViews, are then checked: images are grouped by parent directory behind an
 * all-images folder, tapping a folder swaps the image list and title, and the ensure button
 * returns the picks in the order they were tapped.
 */
package com.nortator.share.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.nortator.xst.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private GalleryActivity activity;

    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        // This limit is the 9 shown in the ensure label, 确定(2/9).
        intent.putExtra(GalleryActivity.EXTRA_MAX_SELECTS, 9);
        activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // newest first, as the media store query sorts them
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/c.jpg"});
        cursor.addRow(new Object[]{"/sdcard/Pictures/b.png"});
        // The empty path is expected to be dropped: the all-images folder counts three images, not
        // four.
        cursor.addRow(new Object[]{""});
        cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/a.jpg"});
        // The loader argument is null; only the cursor is used.
        activity.onLoadFinished(null, cursor);
    }

    private RecyclerView.Adapter adapter(int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    /**
     * Positions are passed as the clicked view's tag, so a plain view tagged with an index acts as
     * a tapped cell.
     */
    private void tap(View.OnClickListener adapter, int position) {
        View view = new View(activity);
        view.setTag(position);
        adapter.onClick(view);
    }

    @Test
    public void imagesAreGroupedByFolderAfterAnAllImagesFolder() {
        List<GalleryFolder> folders = ((FolderAdapter) adapter(R.id.base_select)).getItems();
        assertEquals(3, folders.size());
        assertEquals("所有图片", folders.get(0).getName());
        assertEquals(3, folders.get(0).getImages().size());
        // Folders are named after the last directory of each path; Camera holds c.jpg and a.jpg,
        // and its cover is c.jpg, the first and newest row of the cursor.
        assertEquals("Camera", folders.get(1).getName());
        assertEquals(2, folders.get(1).getImages().size());
        assertEquals("/sdcard/DCIM/Camera/c.jpg", folders.get(1).getCover());
        assertEquals("Pictures", folders.get(2).getName());
        assertEquals(3, adapter(R.id.base_recycler).getItemCount());

        // Tapping the third folder, Pictures, leaves its one image in the list and puts the folder
        // name in base_tip.
        tap((FolderAdapter) adapter(R.id.base_select), 2);
        assertEquals(1, adapter(R.id.base_recycler).getItemCount());
        assertEquals("Pictures", ((TextView) activity.findViewById(R.id.base_tip)).getText().toString());
    }

    @Test
    public void ensureReturnsThePickedPathsInOrder() {
        ImageAdapter images = (ImageAdapter) adapter(R.id.base_recycler);
        // With the empty row dropped the list is c.jpg, b.jpg, a.jpg, so position 2 picks a.jpg
        // and position 0 picks c.jpg.
        tap(images, 2);
        tap(images, 0);
        TextView ensure = activity.findViewById(R.id.base_ensure);
        assertEquals("确定(2/9)", ensure.getText().toString());

        ensure.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // RESULT_SELECT carries the first pick and RESULT_SELECTS all picks as a JSON array, both
        // in tap order, so a.jpg comes before c.jpg.
        assertEquals("/sdcard/DCIM/Camera/a.jpg", result.getStringExtra(GalleryActivity.RESULT_SELECT));
        assertEquals("[\"/sdcard/DCIM/Camera/a.jpg\",\"/sdcard/DCIM/Camera/c.jpg\"]",
                result.getStringExtra(GalleryActivity.RESULT_SELECTS));
    }
}
