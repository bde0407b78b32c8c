/*
 * Checks that ImageDownloadHelper.downloadImage, given the path of a local 8 by 8 PNG written to
 * the cache directory, calls the displayer once with a non-null drawable. No looper is idled, so
 * the count of one must already hold when downloadImage returns.
 */
package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloadHelperTest {

    /** An image is fetched through the framework's image service and handed to the displayer. */
    @Test
    public void downloadsImageToDisplayer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Drawable> shown = new ArrayList<>();
        // The displayer lambda only records the drawable; the view and source arguments are
        // ignored.
        ImageDownloadHelper.downloadImage(file.getPath(), (view, drawable, source) -> shown.add(drawable));
        assertEquals(1, shown.size());
        assertNotNull(shown.get(0));
    }
}
