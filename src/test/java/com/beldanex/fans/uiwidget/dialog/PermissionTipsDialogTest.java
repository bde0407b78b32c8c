package com.beldanex.fans.uiwidget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UW-10: while the system asks for a permission, PermissionHelper shows its purpose banner; a denial closes it and offers the settings. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTipsDialogTest {
    @Test
    public void bannerShowsPurposeWhileAskingAndDenialOffersSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        PermissionHelper.requestPermissions(activity, Manifest.permission.CAMERA).subscribe();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionTipsDialog tips = (PermissionTipsDialog) activity.getSupportFragmentManager().findFragmentByTag("PermissionHelper");
        assertTrue(tips.isAdded());
        TextView title = tips.getDialog().findViewById(R.id.permission_title_tv);
        assertEquals(activity.getString(R.string.camera_permission_title), title.getText().toString());

        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        requester.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(tips.isAdded());
        FansConfirmDialog denied = (FansConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("showDeniedDialog");
        TextView deniedTitle = denied.getDialog().findViewById(R.id.dialog_title);
        assertEquals(activity.getString(R.string.camera_denied_title), deniedTitle.getText().toString());
    }
}
