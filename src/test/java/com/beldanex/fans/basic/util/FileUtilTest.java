/*
 * Measures the app cache before and after writing a file into a subdirectory, then cleans the
 * cache and measures again.
 */
package com.beldanex.fans.basic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void cacheSizeCountsNestedFilesAndCleanEmptiesButKeepsDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The starting size is recorded because the cache may already hold files when the test
        // begins.
        int before = FileUtil.getAppCacheSize(context);
        File sub = new File(context.getCacheDir(), "img");
        sub.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sub, "a.bin"))) {
            out.write(new byte[3000]);
        }
        // The size includes files in subdirectories, so the 3000 bytes written under img add
        // exactly 3000.
        assertEquals(before + 3000, FileUtil.getAppCacheSize(context));

        FileUtil.cleanCacheFile(context);
        // After cleaning, no bytes remain anywhere in the cache, including the nested file.
        assertEquals(0, FileUtil.getAppCacheSize(context));
        // Cleaning empties the cache directory but does not delete the directory itself.
        assertTrue(context.getCacheDir().isDirectory());
    }
}
