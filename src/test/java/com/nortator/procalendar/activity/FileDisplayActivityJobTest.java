/*
 * Checks the file-download path end to end against a local server whose base URL
 * TestSupport.server returns once per class. A WebViewActivity's download listener hands the file
 * to FileDisplayActivity and finishes itself. FileDisplayActivity then saves the file under
 * KETI_download in external storage, named from the page description plus the type's suffix, and
 * loads it into a WebView inside SuperFileView2. A file the server lacks ends differently: an
 * error toast, no saved file, and the screen closing.
 */
package com.nortator.procalendar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.nortator.procalendar.customview.SuperFileView2;
import com.nortator.share.activity.WebViewActivity;
import com.nortator.xst.R;
import com.nortator.xst.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A file that a web page offers is downloaded from the stand-in and shown in SuperFileView2. */
@RunWith(RobolectricTestRunner.class)
public class FileDisplayActivityJobTest {

    /**
     * Base URL of the local server, shared by both tests. Every link is built from it.
     */
    private static String base;

    @BeforeClass
    public static void server() {
        base = TestSupport.server();
    }

    @Before
    public void storageGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before each test because the download writes to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aDownloadFromThePageIsSavedAndShown() throws Exception {
        // the publicity link of a project's detail: its web page starts a download
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("display_url", base + "/m/subject?id=1");
        // This description becomes the saved file's name: with image/png it is saved as the
        // description plus .png.
        intent.putExtra("url_describe", "1申报指南");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.base_pager);
        // Robolectric's shadow exposes the listener the page registered. Calling it directly
        // starts a PNG download, with a content length of 0.
        shadowOf(page).getDownloadListener().onDownloadStart(base + "/img/guide.png", "Mozilla", null, "image/png", 0);
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(FileDisplayActivity.class.getName(), opened.getComponent().getClassName());
        // Handling the download both starts FileDisplayActivity and finishes the web screen.
        assertTrue(web.isFinishing());

        FileDisplayActivity files = Robolectric.buildActivity(FileDisplayActivity.class, opened).setup().get();
        SuperFileView2 view = files.findViewById(R.id.base_center);
        // The download runs asynchronously. The file counts as shown once SuperFileView2's first
        // child is a WebView.
        TestSupport.waitUntil("the file shown", () -> view.getChildAt(0) instanceof WebView);
        File saved = new File(Environment.getExternalStorageDirectory(), "KETI_download/1申报指南.png");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of every PNG file read PNG in ASCII, so this checks that real image data
        // was written.
        assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
        // The WebView loads the saved file by its file URI rather than the remote link.
        assertEquals(Uri.fromFile(saved).toString(), shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl());
        // The downloading message must be gone once the file is shown.
        assertFalse(TestSupport.shows(files, "正在下载中"));
    }

    @Test
    public void aFileNoPathKnowsTakesTheFallbackDownloadThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDisplayActivity.class);
        // The server has nothing at this path, so the download fails.
        intent.putExtra(FileDisplayActivity.EXTRA_DOWNLOAD_URL, base + "/files/none.pdf");
        intent.putExtra(FileDisplayActivity.EXTRA_FILE_NAME, "2附件");
        intent.putExtra(FileDisplayActivity.EXTRA_SUFFIX_NAME, ".pdf");
        FileDisplayActivity files = Robolectric.buildActivity(FileDisplayActivity.class, intent).setup().get();
        TestSupport.waitUntil("the screen to close", files::isFinishing);
        assertEquals("下载出错", TestSupport.toast());
        // After the failure, no file with this name remains in KETI_download.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "KETI_download/2附件.pdf").exists());
    }
}
