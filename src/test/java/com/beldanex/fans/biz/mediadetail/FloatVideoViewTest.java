package com.beldanex.fans.biz.mediadetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.util.permission.FloatWindowUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatVideoViewTest {

    /**
     * With overlay permission a page's showFloatingVideo floats the player over the screen,
     * playing its vid; a second show is refused while it is up, and hideFloatingVideo takes it down.
     */
    @Test
    public void pageShowsAndHidesTheFloatingVideo() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        H5PageImpl page = openPage(Robolectric.buildActivity(Activity.class).setup().get());
        List<JSONObject> answers = new ArrayList<>();

        page.dispatch("showFloatingVideo", new JSONObject().fluentPut("vid", "XMTA1"), answers::add);
        page.dispatch("showFloatingVideo", new JSONObject().fluentPut("vid", "XMTA1"), answers::add);
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        FloatVideoView shown = (FloatVideoView) windows.getViews().stream()
                .filter(v -> v instanceof FloatVideoView).findFirst().get();
        assertEquals(1, ((ViewGroup) shown.findViewById(R.id.floating_video_play_view)).getChildCount());
        assertEquals(3, answers.get(0).getIntValue("error"));

        page.dispatch("hideFloatingVideo", new JSONObject(), answers::add);
        assertEquals(0, answers.get(1).getIntValue("error"));
        assertTrue(windows.getViews().stream().noneMatch(v -> v instanceof FloatVideoView));
    }

    /** Overlay permission taken back after a show is asked for again; the next show answers 4 and floats nothing. */
    @Test
    public void revokedOverlayPermissionIsAskedForAgain() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        H5PageImpl page = openPage(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get());
        List<JSONObject> answers = new ArrayList<>();
        page.dispatch("showFloatingVideo", new JSONObject().fluentPut("vid", "XMTA1"), answers::add);
        page.dispatch("hideFloatingVideo", new JSONObject(), answers::add);

        ShadowSettings.setCanDrawOverlays(false);
        page.dispatch("showFloatingVideo", new JSONObject().fluentPut("vid", "XMTA1"), answers::add);
        assertEquals(4, answers.get(answers.size() - 1).getIntValue("error"));
        ShadowWindowManagerImpl windows = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().stream().noneMatch(v -> v instanceof FloatVideoView));
    }

    /** A page of the live site, made as the app's H5 service makes one. */
    private static H5PageImpl openPage(Activity activity) {
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/live.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        return (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
    }

    /**
     * The overlay permission the util keeps once granted is taken back, and its notice, left open on
     * a screen that is never closed here, counts as gone, as for a fresh start.
     */
    @After
    public void forgetPermission() throws Exception {
        for (String flag : new String[] {"hasPermission", "isDialogShown"}) {
            java.lang.reflect.Field field = FloatWindowUtil.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(FloatWindowUtil.getInstance(), false);
        }
    }
}
