package com.beldanex.fans.basic.player.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alipay.player.util.LocalPathProxy;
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

    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile int errorCode;

    private FansPlayView play(String url, String awaited) throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FansPlayView view = new FansPlayView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        new PlayerSizeControlPlugin(view).initViewSize(1080, 1920, 1920, 1080);
        view.getBeeEventBus().register(null, event -> {
            String type = event.type.substring(event.type.lastIndexOf('/') + 1);
            // Progress ticks come from their own thread, so they may fall anywhere: they are not kept.
            if (!"progress_update".equals(type)) {
                events.add(type);
            }
            if (event.data instanceof Integer) {
                errorCode = (Integer) event.data;
            }
            return false;
        });
        // the TextureView's surface, as the system hands it over once the view is drawn
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        view.playFansMedia(PlayMediaInfo.constructMediaInfo(null, url, true));
        for (int i = 0; i < 300 && !events.contains(awaited); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view;
    }

    /**
     * A local video played in the legacy play view goes through the
     * player proxies to the player core; its size reaches the size plugin, which fits the view,
     * and the core's net cache sits under the cache path the view configured.
     */
    @Test
    public void localVideoPlaysAndTheSizePluginFitsTheView() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");

        FansPlayView view = play(video.getPath(), "real_start");

        assertEquals(List.of("play_start", "video_size_changed", "real_start"), events);
        assertTrue(view.isPlaying());
        assertEquals(1080, view.getLayoutParams().width);
        assertEquals(608, view.getLayoutParams().height);
        // (the path is set once per process, when the view class loads)
        assertTrue(new File(LocalPathProxy.getInstance().getLocalStoragePath(), "alipay/mediaop/cache").isDirectory());

        view.destroy();
        assertFalse(view.isPlaying());
    }

    /** A stream the player core cannot open is reported as a play error, its code turned into MediaPlayer's. */
    @Test
    public void unreachableStreamReportsAPlayError() throws Exception {
        FansPlayView view = play("https://video.example/clip.mp4", "play_error");

        assertEquals(List.of("play_start", "play_error"), events);
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, errorCode);
        assertFalse(view.isPlaying());
        assertEquals(1920, view.getLayoutParams().height);
    }
}
