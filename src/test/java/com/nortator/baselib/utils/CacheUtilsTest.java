/*
 * Checks CacheUtils on Robolectric. Clearing with no directory removes the app's own folder under
 * the cache directory, with everything nested in it, but leaves sibling files alone. createSubDir
 * builds a named folder under the work root and returns its path with a trailing slash.
 */
package com.nortator.baselib.utils;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void clearCacheWithoutDirectoryDeletesTheAppFolderTreeOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File appDir = new File(context.getCacheDir(), "procalendar");
        File nested = new File(appDir, "images/a.png");
        assertTrue(nested.getParentFile().mkdirs());
        // An empty file two levels down checks that deletion reaches nested content.
        new FileOutputStream(nested).close();
        File other = new File(context.getCacheDir(), "other.txt");
        new FileOutputStream(other).close();

        CacheUtils.clearCache(context, null);

        assertFalse(appDir.exists());
        assertTrue(other.exists());
    }

    @Test
    public void subDirIsCreatedUnderTheWorkRoot() {
        String path = CacheUtils.createSubDir(CacheUtils.SHARED_IMAGE_DIR);

        assertEquals(CacheUtils.getRootDir() + "分享的图片/", path);
        assertTrue(CacheUtils.getRootDir().endsWith("/学术通/"));
        // The folder must exist on disk, not merely be returned as a path string.
        assertTrue(new File(path).isDirectory());
        // an existing directory is reused
        assertEquals(path, CacheUtils.createSubDir(CacheUtils.SHARED_IMAGE_DIR));
    }
}
