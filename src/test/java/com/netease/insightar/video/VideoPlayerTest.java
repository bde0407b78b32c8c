/*
 * Makes the shadow media player throw IOException for one path and captures the shadow of the
 * player that VideoPlayer creates. It then checks that Load returns false and leaves that player
 * in the END state, the state release puts a media player in.
 */
package com.netease.insightar.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video the engine asks for that cannot be opened: Load fails and its media player is released. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void unopenableVideoReleasesItsPlayer() {
        String url = "/sdcard/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("cannot open"));
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // The create listener captures the shadow of the player built inside Load, which the test
        // has no other way to reach.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);

        assertFalse(new VideoPlayer().Load(url, true, 0.0, 7L));
        assertEquals(ShadowMediaPlayer.State.END, created[0].getState());
    }
}
