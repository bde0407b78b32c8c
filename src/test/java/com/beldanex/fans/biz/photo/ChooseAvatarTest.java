/*
 * Checks the chooseAvatar JS call. The choose helper grants the storage read and write permissions
 * and creates a page for a profile URL. It dispatches chooseAvatar with the given sourceType,
 * asserts that FansPhotoEditActivity was started, and builds that screen from the started intent.
 * The two tests then check how the screen treats the source type: an unknown one finishes it with
 * an error, while album starts an image picker.
 */
package com.beldanex.fans.biz.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.uicontroller.FansPhotoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's chooseAvatar call opens the crop screen, which picks from the album or refuses an unknown source. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAvatarTest {

    private static FansPhotoEditActivity choose(String sourceType) {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        // Both permissions are granted before the page is created, so they are already held when
        // the edit screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/profile.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        // The JS answer is discarded; only what the started edit screen does is checked.
        page.dispatch("chooseAvatar", JSONObject.parseObject("{\"sourceType\":\"" + sourceType + "\"}"), answer -> { });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FansPhotoEditActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FansPhotoEditActivity.class, started).setup().get();
    }

    @Test
    public void unknownSourceIsRefused() {
        // "gallery" is refused, while "album" is accepted in the other test.
        FansPhotoEditActivity edit = choose("gallery");
        assertTrue(edit.isFinishing());
        assertEquals(1010, shadowOf(edit).getResultCode());
        // Result code 1010 with error 2 in the intent. The 0 default means a missing extra fails
        // this check too.
        assertEquals(2, shadowOf(edit).getResultIntent().getIntExtra("error", 0));
    }

    @Test
    public void albumSourceOpensThePicker() {
        FansPhotoEditActivity edit = choose("album");
        // The picker is the next start recorded on the edit screen's own shadow, an ACTION_PICK
        // for any image type.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
