/*
 * Shows PreviewDialog with three paths passed as a JSON string argument and checks its looping
 * pager. The adapter reports Integer.MAX_VALUE pages and the starting page is a multiple of 3, so
 * the page index modulo 3 picks the image and the counter shows that index plus one over 3.
 */
package com.nortator.share.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.nortator.share.customview.photo.PhotoView;
import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewDialogTest {

    @Test
    public void pagesLoopAndTheCounterWrapsFromTheFirstImage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreviewDialog dialog = new PreviewDialog();
        Bundle args = new Bundle();
        args.putString(PreviewDialog.ARG_PREVIEW, "[\"/a.jpg\",\"/b.jpg\",\"/c.jpg\"]");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "preview");
        shadowOf(activity.getMainLooper()).idle();

        ViewPager pager = dialog.getView().findViewById(R.id.base_pager);
        TextView counter = dialog.getView().findViewById(R.id.base_center);
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        int start = pager.getCurrentItem();
        assertEquals(0, start % 3);
        assertEquals("1 / 3", counter.getText().toString());
        assertTrue(pager.getChildAt(0) instanceof PhotoView);

        // One page back from the start is 2 modulo 3, giving 3 / 3; four pages forward is 1 modulo
        // 3, giving 2 / 3. false jumps without smooth scrolling, so the counter changes at once.
        pager.setCurrentItem(start - 1, false);
        assertEquals("3 / 3", counter.getText().toString());
        pager.setCurrentItem(start + 4, false);
        assertEquals("2 / 3", counter.getText().toString());
    }
}
