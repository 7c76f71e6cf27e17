/*
 * Opens GalleryPreviewActivity on a JSON array of two paths, starting at index 1, and deletes the
 * shown image twice through the menu and its confirm dialog. After each deletion the title
 * counter, the pager size and the result intent must all reflect the shorter list, and removing
 * the last image must finish the activity with an empty list.
 */
package com.nortator.share.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewActivityTest {

    private GalleryPreviewActivity activity;

    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPreviewActivity.class);
        intent.putExtra("data", "[\"/a.jpg\",\"/b.jpg\"]");
        // index is zero based, so the second image is shown first and the title reads 2/2.
        intent.putExtra("index", 1);
        activity = Robolectric.buildActivity(GalleryPreviewActivity.class, intent).setup().get();
    }

    private void deleteShown() {
        // The menu click only opens the confirm dialog; idle lets it attach before its view is
        // looked up.
        activity.findViewById(R.id.base_menu).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // the right button confirms
        TestSupport.fragment(activity, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void deletingReturnsTheShortenedListAndTheLastDeletionCloses() {
        TextView title = activity.findViewById(R.id.base_title);
        assertEquals("2/2", title.getText().toString());

        deleteShown();
        // Deleting /b.jpg leaves one image, so the counter becomes 1/1.
        assertEquals("1/1", title.getText().toString());
        // The result is already set after the first deletion, while the activity is still open.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("[\"/a.jpg\"]", shadowOf(activity).getResultIntent().getStringExtra(GalleryPreviewActivity.EXTRA_SELECTS));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.basic_view_pager)).getAdapter().getCount());

        deleteShown();
        assertEquals("[]", shadowOf(activity).getResultIntent().getStringExtra(GalleryPreviewActivity.EXTRA_SELECTS));
        // With no image left the activity finishes itself.
        assertTrue(activity.isFinishing());
    }
}
