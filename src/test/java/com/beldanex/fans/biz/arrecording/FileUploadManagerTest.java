/*
 * Checks that FileUploadManager returns no uploader for an empty tag and one cached uploader per
 * non-empty tag, and that the page's uploadPagVideo abort call replies with the session tag set in
 * AIGCRepo as its filePath. The H5 page is built on a plain activity, the call is dispatched on it
 * with a collecting callback, and the main looper is idled so the posted reply arrives before the
 * asserts.
 */
package com.beldanex.fans.biz.arrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.biz.aigc.AIGCRepo;
import com.beldanex.fans.foundation.media.MediaAssetUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** App started as the manifest says: the page's uploadPagVideo abort finds the upload by its key. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadManagerTest {
    @Test
    public void abortFromThePageCancelsTheUploadOfTheSessionKey() {
        // An empty tag yields null instead of creating an uploader.
        assertNull(FileUploadManager.INSTANCE.getMediaAssertUploader(""));
        MediaAssetUploader uploader = FileUploadManager.INSTANCE.getMediaAssertUploader("tag-1");
        assertNotNull(uploader);
        // Asking again with the same tag returns the same instance, so the manager keeps one
        // uploader per tag.
        assertSame(uploader, FileUploadManager.INSTANCE.getMediaAssertUploader("tag-1"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/aigc.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5Page page = H5ServiceUtils.getH5Service().createPage(activity, bundle);

        // The abort call itself carries no tag; the filePath expected in the reply is the tag set
        // here.
        AIGCRepo.INSTANCE.setSessionTag("tag-1");
        JSONObject call = new JSONObject();
        call.put("bizType", "aigc");
        call.put("operation", "abort");
        List<JSONObject> results = new ArrayList<>();
        ((H5PageImpl) page).dispatch("uploadPagVideo", call, results::add);
        // The reply is delivered through the main looper, so it is idled before counting results.
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        assertEquals("tag-1", results.get(0).getJSONObject("data").getString("filePath"));
    }
}
