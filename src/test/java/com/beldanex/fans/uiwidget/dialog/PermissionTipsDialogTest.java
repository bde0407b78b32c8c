/*
 * Dispatches saveVideo on a container page and follows the storage request it makes. While the
 * fragment tagged PermissionRequester waits for the system, the banner tagged PermissionHelper
 * shows the storage purpose title. The test then feeds that fragment a denial and checks three
 * things: the banner is gone, a confirm dialog tagged showDeniedDialog shows the denied title, and
 * the page got exactly one answer.
 */
package com.beldanex.fans.uiwidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.R;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's saveVideo call asks for storage through PermissionHelper, which shows the purpose
 * banner while the system asks; a denial closes it, offers the settings and answers the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTipsDialogTest {
    @Test
    public void bannerShowsPurposeWhileAskingAndDenialOffersSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        H5Bundle h5Bundle = new H5Bundle();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/my.html");
        h5Bundle.setParams(bundle);
        // Same page setup as the other container tests: a bare FragmentActivity and only a url
        // parameter.
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();
        page.dispatch("saveVideo", new JSONObject().fluentPut("url", "file:///sdcard/clip.mp4"), answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling has already committed the banner, so it is found by its tag and must be added.
        PermissionTipsDialog tips = (PermissionTipsDialog) activity.getSupportFragmentManager().findFragmentByTag("PermissionHelper");
        assertTrue(tips.isAdded());
        TextView title = tips.getDialog().findViewById(R.id.permission_title_tv);
        assertEquals(activity.getString(R.string.write_external_storage_permission_title), title.getText().toString());

        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        // Delivers a denial of WRITE_EXTERNAL_STORAGE straight to the requester fragment, as the
        // system would after its own prompt.
        requester.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tips.isAdded());
        FansConfirmDialog denied = (FansConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("showDeniedDialog");
        TextView deniedTitle = denied.getDialog().findViewById(R.id.dialog_title);
        assertEquals(activity.getString(R.string.write_external_storage_denied_title), deniedTitle.getText().toString());
        // One answer arrives with the denial itself, before the settings dialog is acted on.
        assertEquals(1, answers.size());
    }
}
