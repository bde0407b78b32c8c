/*
 * Drives a page's aiSynthesis call twice, first with the native store empty and then after a
 * template has been stored, and checks the screen it starts and the answers it gets back. Answers
 * are collected into one list, so the first and second calls land at indexes 0 and 1. The started
 * intent is then used to launch the result screen itself, which must stay open with its save
 * button labelled.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.R;
import com.beldanex.fans.biz.aigc.AIGCActivity;
import com.beldanex.fans.biz.aigc.AIGCRepo;
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate;
import com.beldanex.fans.nebula.NativeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's aiSynthesis call opens the AIGC result screen with the page's urls and the stored
 * template's content id; without a stored template nothing opens and the page gets an error. The
 * screen then shows the template's synthesised image, ready to save.
 */
@RunWith(RobolectricTestRunner.class)
public class AISynthesisBridgeTest {

    @Test
    public void storedTemplateOpensTheResultScreen() throws Exception {
        // The native store is shared across tests, so it is cleared to make sure no template from
        // earlier runs is found.
        NativeStore.INSTANCE.getMap().clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/aigc.html");
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();
        JSONObject params = JSONObject.parseObject("{\"targetUrl\":\"/www/result.html\",\"sceneCode\":\"s1\"}");

        // With no template stored the handler answers at once, which is why the size can be
        // checked straight after dispatch.
        page.dispatch("aiSynthesis", params, answers::add);
        assertEquals(1, answers.size());
        // Null means no screen was started for the failed call.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The template gets content id C7 and an 8 by 8 PNG as its synthesised image, so the
        // result screen has a real file to show.
        AIGCPagTemplate template = new AIGCPagTemplate();
        template.setContentId("C7");
        File image = new File(activity.getCacheDir(), "synthesis.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        template.setSynthesisImageLocalPath(image.getPath());
        AIGCRepo.INSTANCE.storePag(template, true, false);
        // The same params are sent again now that a template is stored; its answer lands at index
        // 1.
        page.dispatch("aiSynthesis", params, answers::add);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIGCActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/www/result.html", started.getStringExtra("targetUrl"));
        assertEquals("s1", started.getStringExtra("sceneCode"));
        // The content id comes from the stored template, not from the page's params.
        assertEquals("C7", started.getStringExtra("contentId"));
        assertEquals(0, answers.get(1).getIntValue("error"));

        // The screen is built from the started intent so it sees exactly the extras the bridge
        // sent.
        AIGCActivity screen = Robolectric.buildActivity(AIGCActivity.class, started).setup().get();
        // isFinishing is false only if the screen accepted its extras and image and did not close
        // itself during setup.
        assertFalse(screen.isFinishing());
        TextView save = screen.findViewById(R.id.save_button);
        assertEquals(screen.getString(R.string.save_image), save.getText().toString());
    }
}
