/*
 * Exercises ShellActivity, which hosts the fragment class named in its "fragment_class" extra,
 * here UnityFragment, and calls FansWebVideoView.addVideoView directly on a bare FrameLayout. The
 * fragment tests start the engine screen from the fragment's button and recreate the shell as a
 * rotation would. The video test writes a 16-byte tab_world_guide.mp4 into the activity's files
 * directory, then adds the video view twice and checks the parent's children and the boolean
 * results passed to the callback.
 */
package com.beldanex.fans.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.biz.tab3.FansEngineActivity;
import com.beldanex.fans.uicontroller.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Unity test screens have no caller in the first commit: the Unity test fragment is run in the shell
 * screen that hosts a fragment by name, and the H5-positioned guide video is put on a parent view.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityTestScreensTest {

    @Test
    public void unityTestFragmentOpensTheSpace() {
        Intent shell = new Intent(RuntimeEnvironment.getApplication(), ShellActivity.class)
                .putExtra("fragment_class", UnityFragment.class.getName());
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class, shell).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The openEngine button starts FansEngineActivity, read here from the started intent's
        // component.
        activity.findViewById(com.beldanex.fans.R.id.openEngine).performClick();
        assertEquals(FansEngineActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shellKeepsOneFragmentAfterRotation() {
        Intent shell = new Intent(RuntimeEnvironment.getApplication(), ShellActivity.class)
                .putExtra("fragment_class", UnityFragment.class.getName());
        ActivityController<ShellActivity> controller = Robolectric.buildActivity(ShellActivity.class, shell).setup();
        // recreate destroys and rebuilds the activity as a rotation does; a single fragment
        // afterwards shows the shell does not add a second copy next to the restored one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void guideVideoTakesTheParentsFirstPlaceOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppContextHolder.init(activity.getApplication());
        // The video file is written under the activity's files directory before the view is added.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "tab_world_guide.mp4"))) {
            out.write(new byte[16]);
        }
        FrameLayout parent = new FrameLayout(activity);
        List<Boolean> results = new ArrayList<>();
        FansWebVideoView video = new FansWebVideoView();
        // With these arguments the added container is placed at x 10 with layout height -1, which
        // is MATCH_PARENT.
        video.addVideoView(parent, "10", "20", "300", "0", results::add, activity, activity.getLifecycle());
        assertEquals("YKContainer", parent.getChildAt(0).getTag());
        assertEquals(10f, parent.getChildAt(0).getX(), 0f);
        assertEquals(-1, parent.getChildAt(0).getLayoutParams().height);

        // A second call, with all zeros, leaves the parent at one child and reports FALSE; no call
        // reports TRUE.
        video.addVideoView(parent, "0", "0", "0", "0", results::add, activity, activity.getLifecycle());
        assertEquals(1, parent.getChildCount());
        assertSame(Boolean.FALSE, results.get(results.size() - 1));
        assertFalse(results.contains(Boolean.TRUE));
    }
}
