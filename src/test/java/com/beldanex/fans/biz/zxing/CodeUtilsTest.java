/*
 * Opens an H5 page on a plain FragmentActivity, dispatches its share action with a title, the link
 * and the standard style, and polls until the ShareAPP fragment shows a bitmap in its QR view.
 * That bitmap is drawn onto a larger white image and decoded with zxing's QRCodeReader, which must
 * return the shared link. Native graphics mode makes the bitmaps hold real pixels for the decoder
 * to read. CodeUtils.createImage is then called with an empty text to check it returns null.
 */
package com.beldanex.fans.biz.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page's standard share call opens the share card, whose QR image (drawn with the launcher
 * logo on top) reads back as the shared link; an empty link gives no image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class CodeUtilsTest {

    private static final String LINK = "https://fans.example/share?id=42";

    @Test
    public void shareCardQrReadsBackAsTheLink() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/my.html");
        h5Bundle.setParams(bundle);
        // Created through the H5 service so share runs through the page's own dispatch.
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        page.dispatch("share", new JSONObject().fluentPut("title", "My gallery").fluentPut("link", LINK)
                .fluentPut("style", "standard"), answer -> { });
        ImageView qr = null;
        // Up to 200 rounds of 25 ms; each idles the main looper and looks the card up again, since
        // the fragment, its view and its bitmap can appear in different rounds.
        for (int i = 0; i < 200 && (qr == null || !(qr.getDrawable() instanceof BitmapDrawable)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            androidx.fragment.app.Fragment card = activity.getSupportFragmentManager().findFragmentByTag("ShareAPP");
            qr = card == null || card.getView() == null ? null : card.getView().findViewById(R.id.share_sq_code);
        }
        // Read on a white margin, as a camera would see the card.
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(android.graphics.Color.WHITE);
        // The QR is scaled into the middle 216 by 216 pixels (308 minus 92), leaving a 92-pixel
        // white border on every side of the 400-pixel image.
        new android.graphics.Canvas(image).drawBitmap(((BitmapDrawable) qr.getDrawable()).getBitmap(), null,
                new android.graphics.Rect(92, 92, 308, 308), null);
        int[] pixels = new int[400 * 400];
        image.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // RGBLuminanceSource takes the ARGB ints from getPixels as they are, and HybridBinarizer
        // turns their brightness into black and white for the reader.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals(LINK, new QRCodeReader().decode(binary).getText());
        // An empty text gives no image.
        assertNull(CodeUtils.createImage("", 300, 300, 0, null));
    }
}
