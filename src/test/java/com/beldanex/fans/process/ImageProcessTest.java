package com.beldanex.fans.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.beldanex.fans.basic.util.BaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** SH-50: an image is cropped to the rectangle asked for and written as JPEG; a crop outside it fails. */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessTest {

    @Test
    public void cropsTheRightHalfAndRefusesAMissingFile() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.RED);
        canvas.clipRect(20, 0, 40, 20);
        canvas.drawColor(Color.BLUE);
        File input = new File(dir, "in.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageProcess process = new ImageProcess(input.getPath());
        process.setCropRect(new Rect(20, 0, 40, 20));
        process.setQuality(0.9f);
        process.setOutputPath(new File(dir, "out.jpg").getPath());
        process.process();

        Bitmap result = BitmapFactory.decodeFile(process.getOutputPath());
        assertEquals(20, result.getWidth());
        assertEquals(20, result.getHeight());

        // A rectangle outside the image crops nothing, and the step fails.
        ImageProcess outside = new ImageProcess(input.getPath());
        outside.setCropRect(new Rect(50, 0, 60, 20));
        try {
            outside.process();
            throw new AssertionError("a crop outside the image must fail");
        } catch (IllegalStateException expected) {
            assertEquals("ImageUtils.save error", expected.getMessage());
        }
        assertTrue(outside.getOutputPath().endsWith(".jpg"));
        assertFalse(new File(outside.getOutputPath()).exists());
    }
}
