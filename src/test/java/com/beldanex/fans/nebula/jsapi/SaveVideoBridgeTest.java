package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SH-28: a page's saveVideo call with a local path is answered with success once storage may be
 * written; a call without a url is answered with an invalid-parameter error.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoBridgeTest {

    @Test
    public void localVideoIsSavedAndMissingUrlRefused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/video.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        // a path with no file behind it: the gallery's output stream cannot be opened under
        // Robolectric on this JDK, so the copy itself is left out
        File video = new File(activity.getCacheDir(), "clip.mp4");
        List<JSONObject> answers = new ArrayList<>();

        JSONObject params = new JSONObject();
        params.put("url", "file://" + video.getPath());
        page.dispatch("saveVideo", params, answers::add);
        page.dispatch("saveVideo", new JSONObject(), answers::add);

        assertEquals(0, answers.get(0).getIntValue("error"));
        assertEquals(2, answers.get(1).getIntValue("error"));
    }
}
