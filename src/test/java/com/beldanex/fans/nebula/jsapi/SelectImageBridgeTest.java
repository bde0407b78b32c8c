/*
 * Each test builds a fresh page screen and dispatches selectImageNew into a shared answers list.
 * The pick helper plays the album flow by hand. It takes the for-result intent the page screen
 * recorded and builds the album activity from it. It answers that activity's system GET_CONTENT
 * request with a file URI, then passes the album's result code and intent back into the page
 * screen, where the handler receives the pick. The crop test also builds the photo edit activity
 * from the intent the page started and presses its done button.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.R;
import com.beldanex.fans.uicontroller.FansPhotoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import picker.AlbumPickerActivity;

/**
 * A page's selectImageNew call reaches SelectImageHandler through the JsapiPlugin map; the
 * album screen it opens hands the picked file back through the page screen's result, and the page
 * gets its path and size, or first crops it in the photo edit page; a crop request for more than
 * one image is refused before anything opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectImageBridgeTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    private H5Activity call(String params) {
        Intent intent = new Intent().putExtra("url", "https://app.example/www/avatar.html");
        // setup() runs create through resume before dispatch. The activity is returned so the
        // caller can inspect what it started.
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        ((H5PageImpl) activity.getH5Page()).dispatch("selectImageNew", JSONObject.parseObject(params), answers::add);
        return activity;
    }

    /** The album screen the call opened picks a 4x3 PNG in the system picker and answers the page screen. */
    private File pick(H5Activity page) throws Exception {
        // Taking the next for-result intent removes it from the shadow's record, so it can be read
        // only once.
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AlbumPickerActivity.class.getName(), album.intent.getComponent().getClassName());
        File png = new File(page.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x3 bitmap gives the picked file a known, non-zero size.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity picker = Robolectric.buildActivity(AlbumPickerActivity.class, album.intent).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertEquals("image/*", system.getType());
        // Answering RESULT_OK with the file's URI makes the album screen finish, which the
        // isFinishing check confirms.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(picker.isFinishing());
        // The album's result code and intent go back under the album intent, so the page screen
        // matches the result to its own request.
        shadowOf(page).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return png;
    }

    @Test
    public void pickedAlbumImageIsAnswered() throws Exception {
        File png = pick(call("{\"sourceType\":[\"album\"],\"count\":1}"));
        JSONObject answer = answers.get(0);
        assertTrue(answer.getBooleanValue("success"));
        // The answer names its scene as assets.
        assertEquals("assets", answer.getString("scene"));
        JSONObject photo = answer.getJSONObject("data").getJSONArray("photos").getJSONObject(0);
        assertTrue(photo.getString("path").endsWith(png.getAbsolutePath()));
        // The reported size must equal the picked file's byte length.
        assertEquals(png.length(), photo.getLongValue("size"));
    }

    @Test
    public void pickedImageIsCroppedBeforeTheAnswer() throws Exception {
        H5Activity page = call("{\"sourceType\":[\"album\"],\"count\":1,\"needCrop\":true}");
        File png = pick(page);
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(FansPhotoEditActivity.class.getName(), crop.getComponent().getClassName());
        FansPhotoEditActivity editor = Robolectric.buildActivity(FansPhotoEditActivity.class, crop).setup().get();
        // Idling lets the editor's posted setup run before the done button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.photo_avator_cut_done).performClick();
        // Idling again runs the work the done click posts, so the crop result reaches the page
        // before answers is read.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject answer = answers.get(0);
        assertTrue(answer.getBooleanValue("success"));
        String cropped = answer.getJSONObject("data").getJSONArray("photos").getJSONObject(0).getString("path");
        // The cropped result is a new file URI and does not end with the picked file's name.
        assertTrue(cropped.startsWith("file://") && !cropped.endsWith(png.getName()));
    }

    @Test
    public void cropOfSeveralImagesIsRefused() {
        H5Activity page = call("{\"sourceType\":[\"album\"],\"count\":2,\"needCrop\":true}");
        // Count 2 with needCrop is refused with error 2, and a null for-result intent shows that
        // no album screen was opened.
        assertEquals(2, answers.get(0).getIntValue("error"));
        assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
    }
}
