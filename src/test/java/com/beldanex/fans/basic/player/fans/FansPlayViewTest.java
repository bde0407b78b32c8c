package com.beldanex.fans.basic.player.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.FrameLayout;

import com.beldanex.fans.basic.player.function.PlayerSizeControlPlugin;
import com.beldanex.fans.basic.player.model.PlayMediaInfo;
import com.beldanex.fans.basic.util.BaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class FansPlayViewTest {

    /**
     * BF13 with S06-10/S06-11: a local video played in the legacy play view goes through the
     * player proxies to the player core; its size reaches the size plugin, which fits the view,
     * and the core's net cache sits under the cache path the view configured.
     */
    @Test
    public void localVideoPlaysAndTheSizePluginFitsTheView() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");

        FansPlayView view = new FansPlayView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        PlayerSizeControlPlugin sizePlugin = new PlayerSizeControlPlugin(view);
        sizePlugin.initViewSize(1080, 1920, 1920, 1080);
        List<String> events = new CopyOnWriteArrayList<>();
        view.getBeeEventBus().register(null, event -> events.add(event.type.substring(event.type.lastIndexOf('/') + 1)));

        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        view.playFansMedia(PlayMediaInfo.constructMediaInfo(null, video.getPath(), true));
        for (int i = 0; i < 300 && !events.contains("real_start"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Progress ticks come from their own thread, so they may fall anywhere in between.
        events.removeIf("progress_update"::equals);
        assertEquals(List.of("play_start", "video_size_changed", "real_start"), events);
        assertTrue(view.isPlaying());
        assertEquals(1080, view.getLayoutParams().width);
        assertEquals(608, view.getLayoutParams().height);
        assertTrue(new File(activity.getCacheDir(), "alipay/mediaop/cache").isDirectory());

        view.destroy();
        assertFalse(view.isPlaying());
    }
}
