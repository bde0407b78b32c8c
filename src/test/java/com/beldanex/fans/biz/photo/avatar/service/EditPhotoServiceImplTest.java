/*
 * Calls EditPhotoServiceImpl directly through startEdit and notifyResult, matching each result to
 * a request by its request code. An OK result gives the listener the bitmap held in
 * ImageMemCacheService under the owner and head-image keys. A missing result extra or a null app
 * gives a failure code instead. Both listener callbacks append to the calls list, so each test
 * checks the exact sequence of outcomes.
 */
package com.beldanex.fans.biz.photo.avatar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.common.ImageMemCacheService;
import com.beldanex.fans.biz.photo.avatar.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The avatar edit service; nothing in the app registers or calls it, so it is driven directly. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoServiceImplTest {
    /**
     * Holds a Bitmap for each onEdited and an Integer result for each onFailed, in call order.
     */
    private final List<Object> calls = new ArrayList<>();
    private final EditPhotoListener listener = new EditPhotoListener() {
        @Override public void onEdited(int requestCode, Bitmap img, Bundle extra) { calls.add(img); }
        @Override public void onFailed(int requestCode, int result) { calls.add(result); }
    };

    @Test
    public void editedAvatarComesFromTheMemoryCacheOnce() {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        ImageMemCacheService cache = new ImageMemCacheService();
        // Registered under its class name before startEdit, so the service can find the cache in
        // the app context.
        context.registerService(ImageMemCacheService.class.getName(), cache);
        Bitmap avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.put(Constants.OWNER, Constants.HEAD_IMG_BITMAP, avatar);
        EditPhotoServiceImpl service = new EditPhotoServiceImpl();

        service.startEdit(context.getTopApplication(), 7, 0, null, null, "h5", listener);
        // getCallingAppId reads and clears: the first call gives "main" and the second gives null.
        assertEquals("main", service.getCallingAppId());
        assertNull(service.getCallingAppId());
        service.notifyResult(7, new Intent().putExtra(Constants.BUNDLE_KEY_EDIT_RESULT, Constants.EDIT_RESULT_OK));
        // A second OK for request 7 adds nothing. There is still one callback, and the first
        // delivery removed the bitmap from the cache.
        service.notifyResult(7, new Intent().putExtra(Constants.BUNDLE_KEY_EDIT_RESULT, Constants.EDIT_RESULT_OK));

        assertEquals(1, calls.size());
        assertSame(avatar, calls.get(0));
        assertNull(cache.get(Constants.OWNER, Constants.HEAD_IMG_BITMAP));
    }

    @Test
    public void missingResultIsAnEditErrorAndNoAppIsWrongParams() {
        EditPhotoServiceImpl service = new EditPhotoServiceImpl();
        // A null app is answered at once with WRONG_PARAMS, with no notifyResult needed.
        service.startEdit(null, 3, 0, null, null, "h5", listener);
        service.startEdit(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopApplication(), 4, 0, null, null, "h5", listener);
        // An intent without the edit result extra makes request 4 fail with EDIT_RESULT_ERROR, the
        // second entry in calls.
        service.notifyResult(4, new Intent());

        assertEquals(List.of(Constants.EDIT_RESULT_WRONG_PARAMS, Constants.EDIT_RESULT_ERROR), calls);
    }
}
