package com.beldanex.fans.biz.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The share dialogs' QR image (BB23): both draw modes, with the launcher logo on top, read back
 * as the link; an empty link gives no image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodeUtilsTest {

    private static final String LINK = "https://fans.example/share?id=42";

    @Test
    public void imageReadsBackAsTheLink() throws Exception {
        for (int type = 0; type <= 1; type++) {
            Bitmap logo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            logo.eraseColor(Color.RED);
            Bitmap image = CodeUtils.createImage(LINK, 300, 260, type, logo);
            assertEquals(300, image.getWidth());
            assertEquals(260, image.getHeight());
            int[] pixels = new int[300 * 260];
            image.getPixels(pixels, 0, 300, 0, 0, 300, 260);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 260, pixels)));
            assertEquals(LINK, new QRCodeReader().decode(binary).getText());
        }
        assertNull(CodeUtils.createImage("", 300, 300, 0, null));
    }
}
