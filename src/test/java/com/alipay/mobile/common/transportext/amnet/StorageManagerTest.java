/*
 * Checks StorageManager's cache. A secure write is readable as common, an empty common write
 * removes the key from both sides, and removeCommon hides a key from later reads.
 */
package com.alipay.mobile.common.transportext.amnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The long link's storage cache serves common and secure keys alike; an empty write removes. */
@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    @Test
    public void cacheSharesKeysAndAnEmptyWriteRemoves() {
        StorageManager manager = new StorageManager();
        manager.putSecureTransmit("ticket", new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, manager.getCommon("ticket"));
        // The async write of an empty array is checked at once, so the removal is expected to
        // reach the cache before the call returns.
        manager.putCommonAsync("ticket", new byte[0]);
        assertNull(manager.getCommon("ticket"));
        assertNull(manager.getSecure("ticket"));
    }

    @Test
    public void removedKeyIsNotServedFromTheCache() {
        StorageManager manager = new StorageManager();
        manager.putCommonTransmit("ticket", new byte[]{1, 2});
        manager.removeCommon("ticket");
        assertNull(manager.getCommon("ticket"));
    }
}
