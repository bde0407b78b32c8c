/*
 * Drives the remas cache cleaner and the cache-wipe watcher against real files in the app cache
 * directory and rows in the shared asset storage. The setup wipes the storage so that sums count
 * only the assets a test creates. Each asset is a 600 KiB file plus a matching row with state 1.
 * The recycling test swaps in a ConfigService that enables recycling with a 1 MB budget, polls
 * until the cleaner's background work is done, and restores the previous service afterwards. The
 * wipe test starts the watcher twice, deleting the marker file in between, and waits for the
 * session to drop the row whose file is gone.
 */
package com.beldanex.fans.remas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.remas.cache.CacheCleaner;
import com.beldanex.fans.remas.cache.CacheEmptiedWatcher;
import com.beldanex.fans.remas.internal.AppCacheDirs;
import com.beldanex.fans.remas.internal.AssetDataManager;
import com.beldanex.fans.remas.internal.AssetStorage;
import com.beldanex.fans.remas.model.AssetRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The cache recycling pass (startCleanIfDue, as the session's CacheInit starts it,
 * with the recycling switched on by config) deletes the least recently read assets until the
 * asset table's sum fits the storage budget; the wipe watcher notices a cleared cache dir (its
 * marker gone) and the session then drops the rows whose files went with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {
    /**
     * Shared asset storage, fetched fresh in setUp for each test.
     */
    private AssetStorage storage;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AppCacheDirs.init();
        storage = AssetDataManager.Companion.getAssetStorage();
        // Clearing here keeps sumSize limited to the rows each test inserts.
        storage.clearAll();
    }

    /**
     * The file is sized to 614,400 bytes with setLength, and the row records that same length, so
     * the table's sum matches the bytes on disk.
     */
    private File asset(String key, long readTs) throws Exception {
        File file = new File(AppCacheDirs.getRootPath(), key);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Three assets make 1,843,200 bytes. Dropping k1 leaves 1,228,800, which is still
            // above the 1,048,576-byte budget, so k2 must go as well, leaving only k3 at 614,400.
            raf.setLength(600 * 1024);
        }
        AssetRecord r = new AssetRecord();
        r.setStorageKey(key);
        r.setFileId(key);
        r.setSize(file.length());
        r.setCachePath(file.getPath());
        r.setRecentlyReadTs(readTs);
        r.setState(1);
        storage.insert(r);
        return file;
    }

    @Test
    public void recyclingDeletesOldestToBudget() throws Exception {
        File oldest = asset("k1", 10);
        asset("k2", 20);
        File newest = asset("k3", 30);
        // The current ConfigService is kept so the finally block can put it back for later tests.
        Object config = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .findServiceByInterface(ConfigService.class.getName());
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    // Answering "false" for the degrade key leaves recycling on; the limit key
                    // gets 1 (MB), and every other key gets null.
                    if ("remas_cache_recycle_degrade".equals(key)) return "false";
                    return "remas_cache_storage_limit_mb".equals(key) ? "1" : null;
                }
            });
        try {
            new CacheCleaner().startCleanIfDue(AppCacheDirs.getRootPath());
            // A 10-second deadline, so a pass that never finishes fails the assertions below
            // instead of hanging.
            long end = System.currentTimeMillis() + 10_000;
            // The pass deletes in batches and rescans between them, so this waits for the sum to fit too.
            while ((oldest.exists() || storage.findAsset("k1").getState() != 0 || storage.sumSize() > 1024 * 1024)
                && System.currentTimeMillis() < end) Thread.sleep(20);
        } finally {
            LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), config);
        }

        assertFalse(oldest.exists());
        assertTrue(newest.exists());
        assertTrue(storage.sumSize() <= 1024 * 1024);
        // State 0 marks the row of a deleted asset; the row itself stays in the table.
        assertEquals(0, storage.findAsset("k1").getState());
    }

    @Test
    public void wipedCacheDropsStaleRows() throws Exception {
        // The session is created before any watching starts, because it is the session that drops
        // rows once a wipe is noticed.
        DefaultSessionHolder.getSession();
        // This first start leaves a marker file behind, which is why deleting it below must
        // succeed.
        CacheEmptiedWatcher.INSTANCE.startWatching();
        File file = asset("gone", 1);
        assertTrue(file.delete());
        assertTrue(CacheEmptiedWatcher.INSTANCE.getCacheMarkFile().delete());

        // Restarting with the marker gone is what signals a wiped cache.
        CacheEmptiedWatcher.INSTANCE.startWatching();

        long end = System.currentTimeMillis() + 5000;
        while (storage.findAsset("gone") != null && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNull(storage.findAsset("gone"));
        // Handling the wipe writes the marker again.
        assertTrue(CacheEmptiedWatcher.INSTANCE.getCacheMarkFile().exists());
    }
}
