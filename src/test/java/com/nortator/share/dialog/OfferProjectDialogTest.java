/*
 * Checks the copy button of OfferProjectDialog: after one click the offer link string must be on
 * the clipboard, -10000 must reach the result listener and the dialog must be gone from the
 * fragment manager.
 */
package com.nortator.share.dialog;

import android.content.ClipboardManager;
import android.content.Context;

import com.nortator.share.gallery.GalleryActivity;
import com.nortator.xst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferProjectDialogTest {

    @Test
    public void copyButtonPutsTheOfferLinkOnTheClipboardAndCloses() {
        // any BaseActivity can host it
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        OfferProjectDialog dialog = new OfferProjectDialog();
        dialog.setResultListener(results::add);
        dialog.show(activity.getSupportFragmentManager(), "offer");
        shadowOf(activity.getMainLooper()).idle();

        dialog.getView().findViewById(R.id.dialog_bottom).performClick();
        // Idles again so that the dismissal transaction runs before the fragment is looked up by
        // its tag.
        shadowOf(activity.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text must match the string resource exactly, read through the first item
        // of the primary clip.
        assertEquals(activity.getString(R.string.dialog_offer_project_link),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[-10000]", results.toString());
        // The tag lookup gives null only once the dialog has been removed.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("offer"));
    }
}
