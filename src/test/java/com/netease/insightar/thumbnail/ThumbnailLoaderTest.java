package com.netease.insightar.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.LruCache;

import com.netease.insightar.base.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sticker screen's avatar loader when its disk cache cannot be opened: asking does not block,
 * and the same avatar is delivered again after it left the memory cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailLoaderTest {
    private final List<Bitmap> loaded = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void unopenableDiskCacheStillLoadsTheSameAvatarAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ThumbnailLoader.class, "instance", null);
        // A file where the cache folder belongs makes DiskLruCache.open throw an IOException.
        File cacheDir = new File(FileUtils2.getCachePath(app), "ar_insight_thumbnails");
        FileUtils2.delete(cacheDir);
        cacheDir.getParentFile().mkdirs();
        assertTrue(cacheDir.createNewFile());
        File avatar = new File(app.getFilesDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThumbnailLoader loader = ThumbnailLoader.getInstance();
        loader.init(app);

        load(loader, avatar.getPath(), 1);
        ReflectionHelpers.<LruCache<?, ?>>getField(loader, "memoryCache").evictAll();
        load(loader, avatar.getPath(), 2);
    }

    /** Asks on another thread, so a caller stuck waiting for the disk cache fails the test instead of hanging it. */
    private void load(ThumbnailLoader loader, String key, int expected) throws InterruptedException {
        Thread asker = new Thread(() -> loader.loadThumbnail(key, loaded::add));
        asker.setDaemon(true);
        asker.start();
        asker.join(5000);
        assertFalse("loadThumbnail is blocked", asker.isAlive());
        for (int i = 0; i < 100 && loaded.size() < expected; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, loaded.size());
    }
}
