/*
 * Drives FansPlayerManager under Robolectric. The build helper makes a manager over a FrameLayout
 * that serves as both player container and root view. It attaches a listener that appends "start",
 * "render" and "pause" to the events list. Each test then sets a MediaSource and calls pause,
 * resume or release, checking isPlaying, the container's child count and the order of events.
 * JUnit makes a new instance for every test method, so events starts empty in each test.
 */
package com.beldanex.fans.biz.mediadetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.beldanex.fans.basic.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

import media.MediaSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import player.PlayerListener;

@RunWith(RobolectricTestRunner.class)
public class FansPlayerManagerTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The autoPlay flag is the only setting that differs between the tests; it decides whether
     * setMediaSource starts playback by itself.
     */
    private FansPlayerManager build(FrameLayout container, boolean autoPlay) {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FansPlayerManager manager = new FansPlayerManager.Builder().setActivity(activity)
                .setPlayerContainer(container).setRootView(container).setAutoPlay(autoPlay).build();
        manager.setPlayerListener(new PlayerListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onRenderStart() { events.add("render"); }
            @Override public void onPause() { events.add("pause"); }
        });
        return manager;
    }

    /** A source set with auto-play plays in the container; pause, resume and release. */
    @Test
    public void playsPausesAndReleasesASource() {
        FrameLayout container = new FrameLayout(Robolectric.buildActivity(Activity.class).get());
        FansPlayerManager manager = build(container, true);
        manager.setMediaSource(MediaSource.create("/sdcard/guide.mp4", true));
        assertTrue(manager.isPlaying());
        // The player view is added as the container's single child once playback starts. Release
        // must remove it again, which the last assertion checks.
        assertEquals(1, container.getChildCount());
        manager.pause();
        assertFalse(manager.isPlaying());
        manager.resume();
        // Traced order: start and render come from the auto-played source, pause from pause(), and
        // start again from resume(). A resume adds no second render.
        assertEquals(List.of("start", "render", "pause", "start"), events);
        manager.release();
        assertEquals(0, container.getChildCount());
    }

    /** Without auto-play a set source waits for the first resume. */
    @Test
    public void sourceWithoutAutoPlayWaitsForResume() {
        FrameLayout container = new FrameLayout(Robolectric.buildActivity(Activity.class).get());
        FansPlayerManager manager = build(container, false);
        // A source given by vid instead of a file path. With autoPlay false, nothing plays until
        // the first resume.
        manager.setMediaSource(MediaSource.fromVid("XMTA1", true));
        assertFalse(manager.isPlaying());
        manager.resume();
        assertTrue(manager.isPlaying());
    }
}
