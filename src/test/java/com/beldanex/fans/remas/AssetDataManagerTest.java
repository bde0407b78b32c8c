/*
 * Writes rows into the remas asset storage and the glTF dependence store, then reads them back
 * through the queries the cache relies on: lookup by key, size sums, per-type stats, ordering,
 * column filtering and status updates. All three asset rows come from one helper that gives them
 * the same origin scene, which is what lets a single scene status update reach every row. The
 * dependence part is independent of the asset rows and is keyed by the parent model's URL.
 */
package com.beldanex.fans.remas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.remas.gltf.DependentResourceRecord;
import com.beldanex.fans.remas.internal.AssetDataManager;
import com.beldanex.fans.remas.internal.AssetStorage;
import com.beldanex.fans.remas.model.AssetRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The remas database (fans_remas_storage.db through the ORMLite helper) keeps asset rows with
 * their extend_info extras and dependence rows of glTF models, as the cache and its cleaner read
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetDataManagerTest {

    /**
     * Every row gets file id "id-" plus its key and origin scene "7", so updateStatus(7, ...)
     * later matches all of them.
     */
    private static AssetRecord record(String key, String mime, long size, long readTs, int state) {
        AssetRecord r = new AssetRecord();
        r.setStorageKey(key);
        r.setFileId("id-" + key);
        r.setMimeType(mime);
        r.setSize(size);
        r.setRecentlyReadTs(readTs);
        r.setState(state);
        r.setOriginScene("7");
        return r;
    }

    @Test
    public void assetRowsRoundTripAndAggregate() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AssetStorage storage = AssetDataManager.Companion.getAssetStorage();
        // Without the wipe, sums and counts would include rows left over from other tests.
        storage.clearAll(); // the storage is a process singleton: earlier tests' downloads stay in it
        AssetRecord a = record("a", ".png", 100, 30, 1);
        a.setLongUnused(3600L);
        a.setETag("\"e1\"");
        storage.insert(a);
        storage.insert(record("b", ".png", 250, 10, 1));
        storage.insert(record("c", ".gltf", 40, 20, 0));

        AssetRecord back = storage.findAsset("a");
        assertNotNull(back);
        assertEquals(Long.valueOf(3600L), back.getLongUnused());
        assertEquals("\"e1\"", back.getETag());
        // 350 is a's 100 plus b's 250; the 40 bytes of c (the .gltf row with state 0) stay out of
        // the sum.
        assertEquals(350L, storage.sumSize());
        assertEquals(Long.valueOf(350L), storage.getTypeStats().get("png").getFirst());
        // With ascending read timestamps, b (10) comes before c (20) and a (30).
        assertEquals("b", storage.queryOrderBy("read_ts", true).get(0).getStorageKey());
        // Only a was given extras (longUnused and an ETag), so only a's extend_info column is
        // filled.
        assertEquals(Collections.singletonList("a"), storage.queryWithColumn("extend_info").stream().map(AssetRecord::getStorageKey).collect(java.util.stream.Collectors.toList()));

        // Releasing scene 7 marks its rows 403; the cleaner then finds them by status.
        storage.updateStatus(7, 403);
        // All three rows carry scene 7, so all 3 now have status 403.
        assertEquals(3, storage.queryKeysByStatus(403).size());
        storage.delete("a");
        assertNull(storage.findAsset("a"));

        DependentResourceRecord dep = new DependentResourceRecord();
        dep.setUrl("https://cdn.example/m.bin");
        dep.setParentUrl("https://cdn.example/m.gltf");
        dep.setParentId("m");
        dep.setSize(64);
        AssetDataManager.Companion.getDependenceDao$fans().addDependentRecord(dep);
        // The dependence row is found by its parent's URL, not by its own URL.
        List<DependentResourceRecord> deps = AssetDataManager.Companion.getDependenceDao$fans().queryDependentRecords("https://cdn.example/m.gltf");
        assertEquals(1, deps.size());
        assertEquals(64L, AssetDataManager.Companion.getDependenceDao$fans().sumSize("https://cdn.example/m.gltf"));
    }
}
