/*
 * PermissionHelper.requestPermissions gives a stream that emits one Boolean. For a permission that
 * is not granted, a fragment tagged PermissionRequester asks the system. Robolectric does not
 * answer that request, so each test idles the looper to let the fragment ask and then calls its
 * onRequestPermissionsResult directly. It idles once more so the answer reaches the subscriber. A
 * denied permission is also written to the "PermissionHelper" store.
 */
package com.beldanex.fans.basic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.foundation.storage.KvStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runtime permissions: granted ones answer at once, the others are asked and remembered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void grantedAtOnceDeniedAfterTheSystemAnswers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The camera permission is granted before it is requested, so its answer is true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<Boolean> answers = new ArrayList<>();
        PermissionHelper.requestPermissions(activity, Manifest.permission.CAMERA).subscribe(answers::add);

        PermissionHelper.requestPermissions(activity, Manifest.permission.RECORD_AUDIO).subscribe(answers::add);
        // Idling lets the fragment transaction commit and the fragment make its request, which the
        // shadow activity then records.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        // The test delivers the system's denial itself by calling the fragment's callback.
        requester.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, answers.size());
        assertTrue(answers.get(0));
        assertEquals(false, answers.get(1));
        // The denied permission is stored under its own name.
        assertTrue(KvStorage.getStore("PermissionHelper").contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void cancelledPromptAnswersNotGranted() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        PermissionHelper.requestPermissions(activity, Manifest.permission.CAMERA).subscribe(answers::add);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        // Empty arrays are what Android delivers when the prompt is cancelled, and the helper
        // answers false for them.
        requester.onRequestPermissionsResult(42, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertEquals(false, answers.get(0));
    }
}
