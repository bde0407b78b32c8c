/*
 * Starts the 3D model browser with a gateway answer listing 16 model files and waits for the toast
 * it shows. The toast's tip text is expected to give 16 models in 2 pages, and the recorded
 * request is expected to ask for file type THREE_DIMENSIONS. The gateway is closed in finally even
 * if the wait fails.
 */
package com.beldanex.fans.biz.argallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.network.TestGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen start, as the manifest declares it: the 3D model browser
 * asks the gateway for the 3D model files and pages them 15 a page, so 16 files make 2 pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ArModelBrowserTest {

    @Test
    public void modelFilesArePagedFifteenAPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        BaseUtil.setBaseContext(app);
        String op = "com.pelrilia.antchain.mymobileprod.service.nftasset.queryNftModelFileIdList";
        StringBuilder files = new StringBuilder();
        // Builds 16 entries F0 to F15, comma-separated, so the answer's result array has 16 items.
        for (int i = 0; i < 16; i++) {
            files.append(i == 0 ? "" : ",").append("{\"fileId\":\"F").append(i).append("\",\"fileName\":\"m").append(i).append("\"}");
        }
        TestGateway gateway = new TestGateway();
        try {
            gateway.answers.put(op, "{\"success\":true,\"bizStatusCode\":10000,\"result\":[" + files + "]}");
            // Building the activity starts its request; the answer arrives asynchronously.
            Robolectric.buildActivity(ArModelBrowserActivity.class).setup();
            // Up to 150 rounds of 20 ms, idling the main looper until a toast appears.
            for (int i = 0; i < 150 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(ShadowToast.getLatestToast());
            // The toast uses a custom view, so the text is read from its toast_tips view.
            TextView tips = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tips);
            // At 15 a page, 16 files need two pages: one full page of 15 and one with a single
            // file.
            assertEquals("共有 16 个模型，分 2 页", tips.getText().toString());
            // The request body is a JSON array whose first element asks for fileType
            // THREE_DIMENSIONS.
            assertEquals("THREE_DIMENSIONS", com.alibaba.fastjson.JSON.parseArray(gateway.bodies.get(op))
                    .getJSONObject(0).getString("fileType"));
        } finally {
            gateway.close();
        }
    }
}
