package com.alipay.uplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.player.util.LocalPathProxy;
import com.alipay.player.util.OrangeConfigProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

// Player config hooks, as the net cache reads them, and the net cache's Java
// side up to its native libraries.
@RunWith(RobolectricTestRunner.class)
public class PlayerHooksTest {

    @After
    public void clearHooks() {
        OrangeConfigProxy.getInstance().setProxy(null);
    }

    @Test
    public void cacheSizeFollowsStorageAndRemoteConfigCap() throws Exception {
        File root = java.nio.file.Files.createTempDirectory("store").toFile();
        LocalPathProxy.getInstance().setLocalStoragePath(root.getPath());
        LocalPathProxy.getInstance().setLocalStorageSize(64000L * 1024 * 1024);

        String path = NetCacheSource.getLocalCachePath();
        assertEquals(root.getPath() + "/alipay/mediaop/cache/", path);
        assertTrue(new File(path).isDirectory());
        // 2 % of the storage, in MB, with no remote value.
        assertEquals(1280L, NetCacheSource.getLocalCacheSize());

        OrangeConfigProxy.getInstance().setProxy((group, key, def) -> "netcache_disksize".equals(key) ? "500" : "99999");
        // A remote value may lower the size but never raise it.
        assertEquals(500L, NetCacheSource.getLocalCacheSize());
        assertEquals(1280L, NetCacheSource.getPreloadCacheSize());
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void netCacheStopsAtItsNativeLibraries() {
        new NetCacheSource();
    }
}
