/*
 * Checks FeedDetailActivity's playback helpers on an activity launched with an h5Path extra.
 * resumeMedia plays a MediaSource and notifies registered PlaybackListeners. stopIfCurrent stops
 * the player only when it is given the id of the source now playing.
 */
package com.beldanex.fans.biz.mediadetail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beldanex.fans.basic.util.BaseUtil;

import java.util.ArrayList;
import java.util.List;

import media.MediaSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    /** A resumed feed detail plays a source and tells its listeners; stopIfCurrent stops only that source. */
    @Test
    public void playsMediaAndStopsOnlyTheCurrentOne() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                .putExtra("h5Path", "/www/feed.html");
        ActivityController<FeedDetailActivity> controller =
                Robolectric.buildActivity(FeedDetailActivity.class, intent).setup();
        FeedDetailActivity activity = controller.get();
        // The extra has already been read into the h5Path field by the time setup returns.
        assertEquals("/www/feed.html", activity.h5Path);
        List<Integer> starts = new ArrayList<>();
        activity.addListener(new FeedDetailActivity.PlaybackListener() {
            @Override public void onStart(int i) { starts.add(i); }
            @Override public void onError(String str) { }
        });
        activity.resumeMedia(MediaSource.fromVid("XMTA1", true));
        // One resumeMedia gives exactly one onStart. The int argument is recorded but its value is
        // not checked.
        assertEquals(1, starts.size());
        assertTrue(activity.playerManager.isPlaying());
        // An id that does not match leaves playback running.
        activity.stopIfCurrent("other");
        assertTrue(activity.playerManager.isPlaying());
        activity.stopIfCurrent("XMTA1");
        assertFalse(activity.playerManager.isPlaying());
        // Runs the rest of the lifecycle so the activity's teardown happens inside this test.
        controller.pause().stop().destroy();
    }
}
