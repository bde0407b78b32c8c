package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.LauncherLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A saveVideo call with a local file, from a page the launcher's link opens, is answered with
 * success once storage may be written and the album holds the video; a call without a url is
 * answered with an invalid-parameter error.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoBridgeTest {

    @Test
    public void localVideoIsSavedAndMissingUrlRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = "https://m.beldanex.com/c";
        H5Utils.setContext(RuntimeEnvironment.getApplication()); // the container's context outlives earlier tests
        H5Activity activity = LauncherLink.open("beldanex://web?url=" + Uri.encode(url), H5Activity.class);
        H5PageImpl page = (H5PageImpl) activity.getH5Page();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        List<JSONObject> answers = new ArrayList<>();

        JSONObject params = new JSONObject();
        params.put("url", "file://" + video.getPath());
        page.dispatch("saveVideo", params, answers::add);
        page.dispatch("saveVideo", new JSONObject(), answers::add);

        assertEquals(0, answers.get(0).getIntValue("error"));
        assertEquals(2, answers.get(1).getIntValue("error"));
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("clip.mp4", row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals("Movies/Fans", row.getAsString(MediaStore.Video.Media.RELATIVE_PATH));
    }
}
