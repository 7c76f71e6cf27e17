/*
 * End-to-end tests of posting to moments from a shared news item. The editor opens with the link
 * already filled in from its data extra, and a post goes to the test server's routes. The stored
 * moment is then opened in its detail screen to check what is shown. One test posts the link with
 * text, first running into the content check. The other drops the link and posts pictures picked
 * from DeviceImages through the gallery and the preview, whose results are handed back to the
 * editor by hand with receiveResult.
 */
package com.nortator.xst.moments;

import static com.nortator.xst.TestSupport.shows;
import static com.nortator.xst.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.procalendar.dialog.TwoChoiceEnsureDialog;
import com.nortator.share.ConstantApi;
import com.nortator.share.gallery.GalleryActivity;
import com.nortator.share.gallery.GalleryPreviewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;
import com.nortator.xst.activity.XstMessageMomentItemActivity;
import com.nortator.xst.server.MomentsMessageRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 孙强 (11002) posts to moments from a shared news item: the link itself, and pictures from the device instead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MomentsReleaseJobTest {

    /** The editor as a news item's "share to moments" opens it (ResearchInfoActivity.shareToMoments). */
    private static Activity openEditor() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and location are granted up front so that no permission request stops the editor
        // or the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Signs in as the seeded account whose moments are read under the id 11002.
        TestSupport.signInWithWechat("wx-j10b-uid");
        MomentsRelease shared = new MomentsRelease();
        shared.link = ConstantApi.API_BASE_URL + "/m/post?id=2";
        shared.link_title = "如何写好课题申报书的研究基础部分";
        shared.thumbnail = ConstantApi.API_BASE_URL + "/img/post-2.png";
        // The shared item goes in as a JSON string under the data extra.
        Intent intent = new Intent(app, MomentsReleaseActivity.class).putExtra("data", JSON.toJSONString(shared));
        Activity editor = Robolectric.buildActivity(MomentsReleaseActivity.class, intent).setup().get();
        // Idling the main looper lets the editor's posted start-up work finish before the test
        // taps anything.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static JSONObject latestMoment() {
        JSONArray own = MomentsMessageRoutes.momentsOf("11002");
        // The last entry in the account's stored moments is taken as the newest post.
        return own.getJSONObject(own.size() - 1);
    }

    private static Activity openMoment(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XstMessageMomentItemActivity.class).putExtra("data", id);
        return Robolectric.buildActivity(XstMessageMomentItemActivity.class, intent).setup().get();
    }

    @Test
    public void aRecreatedEditorHoldsOneForm() {
        Intent intent = openEditor().getIntent();
        // A second editor is built from the same intent and recreated; the count checks that
        // recreation leaves one form fragment, not the restored one plus a new one.
        ActivityController<MomentsReleaseActivity> controller = Robolectric.buildActivity(MomentsReleaseActivity.class, intent).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MomentsReleaseFragment).count());
    }

    @Test
    public void sharedLinkWithTextIsCheckedStoredAndShown() {
        Activity editor = openEditor();
        // The stored count is taken before posting, so a refused post can be shown to store
        // nothing.
        int before = MomentsMessageRoutes.momentsOf("11002").size();
        View release = editor.findViewById(R.id.moments_release);
        assertTrue("a shared link alone may be posted", release.isEnabled());

        // a sensitive word is refused by the content check, and nothing is stored
        ((EditText) editor.findViewById(R.id.base_title)).setText("代写论文");
        release.performClick();
        // release is expected to go off while the request runs and come back on once the refusal
        // arrives.
        waitUntil("the refusal", () -> release.isEnabled());
        assertFalse(editor.isFinishing());
        assertEquals(before, MomentsMessageRoutes.momentsOf("11002").size());

        ((EditText) editor.findViewById(R.id.base_title)).setText("推荐给准备申报的老师");
        release.performClick();
        // A successful post closes the editor and stores exactly one more moment.
        waitUntil("the post", () -> editor.isFinishing() && MomentsMessageRoutes.momentsOf("11002").size() == before + 1);
        waitUntil("the receiver's word", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject posted = latestMoment();
        // A link post is stored with type 3, while the picture post below is stored with 2.
        assertEquals("3", posted.getString("type"));
        assertEquals(ConstantApi.API_BASE_URL + "/m/post?id=2", posted.getString("link_url"));

        Activity shown = openMoment(posted.getString("id"));
        // The detail screen is loaded by the id the server gave and must show both the link title
        // and the typed text.
        waitUntil("the posted link", () -> shows(shown, "如何写好课题申报书的研究基础部分") && shows(shown, "推荐给准备申报的老师"));
        assertTrue(shows(shown, "孙强"));
    }

    @Test
    public void picturesFromTheDeviceArePickedPreviewedUploadedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceImages.install();
        // The dates 1000, 2000 and 3000 make lab-3 the newest, so it comes first in the gallery
        // and in the picked list.
        DeviceImages.add(app, "lab-1.png", 1000);
        DeviceImages.add(app, "lab-2.png", 2000);
        DeviceImages.add(app, "lab-3.png", 3000);
        Activity editor = openEditor();
        View release = editor.findViewById(R.id.moments_release);

        // without the link, an empty or blank post is refused: 发布 stays off
        editor.findViewById(R.id.base_cancel).performClick();
        assertFalse(release.isEnabled());
        ((EditText) editor.findViewById(R.id.base_title)).setText("   ");
        // Whitespace alone counts as no text.
        assertFalse(release.isEnabled());

        // the picture button opens the gallery with the device's pictures, newest first
        editor.findViewById(R.id.base_left).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        // The gallery is asked for at most 9 pictures, which its counter shows as (3/9) once three
        // are picked.
        assertEquals(9, pick.getIntExtra(GalleryActivity.EXTRA_MAX_SELECTS, 0));
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.base_recycler);
        // Waits for both the adapter count and the laid-out children, since the clicks go to child
        // views.
        waitUntil("the device's pictures", () -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.base_image).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(gallery, "(3/9)"));
        gallery.findViewById(R.id.base_ensure).performClick();
        // RESULT_SELECTS holds a JSON array of the picked file paths.
        JSONArray picked = JSON.parseArray(shadowOf(gallery).getResultIntent().getStringExtra(GalleryActivity.RESULT_SELECTS));
        assertTrue(picked.getString(0).endsWith("lab-3.png"));
        // The gallery was not really started from the editor, so its result is delivered by hand
        // with the request intent.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The picture grid is found by its tag; it shows once pictures are chosen, and choosing
        // them enables posting.
        GridView images = (GridView) editor.getWindow().getDecorView().findViewWithTag("moments_images");
        assertEquals(View.VISIBLE, images.getVisibility());
        assertTrue(release.isEnabled());

        // the preview drops the first picture
        images.performItemClick(null, 0, 0);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(GalleryPreviewActivity.class.getName(), preview.getComponent().getClassName());
        GalleryPreviewActivity previewing = Robolectric.buildActivity(GalleryPreviewActivity.class, preview).setup().get();
        // Tapping the first picture opens the preview at 1 of 3, and the menu plus the dialog's
        // right button drop that picture, leaving 1 of 2.
        assertTrue(shows(previewing, "1/3"));
        previewing.findViewById(R.id.base_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.fragment(previewing, TwoChoiceEnsureDialog.class).getView().findViewById(R.id.dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(previewing, "1/2"));
        // The preview's result carries the two remaining pictures back to the editor.
        shadowOf(editor).receiveResult(preview, Activity.RESULT_OK, shadowOf(previewing).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // posted without text: the pictures are uploaded, then the moment is stored with their addresses
        int before = MomentsMessageRoutes.momentsOf("11002").size();
        ((EditText) editor.findViewById(R.id.base_title)).setText("");
        release.performClick();
        waitUntil("the picture post", () -> MomentsMessageRoutes.momentsOf("11002").size() == before + 1);
        JSONObject posted = latestMoment();
        assertEquals("2", posted.getString("type"));
        // The two stored addresses are uploads under the server's upload path, not the device's
        // file paths.
        assertEquals(2, posted.getJSONArray("images").size());
        assertTrue(posted.getJSONArray("images").getString(0).startsWith(ConstantApi.API_BASE_URL + "/img/moment-upload-"));

        Activity shown = openMoment(posted.getString("id"));
        waitUntil("the posted pictures", () -> shows(shown, "孙强"));
        // The detail screen's picture list is found by its tag and must hold both pictures.
        RecyclerView pictures = (RecyclerView) shown.getWindow().getDecorView().findViewWithTag("timeline_complex_images");
        assertEquals(2, pictures.getAdapter().getItemCount());
    }
}
