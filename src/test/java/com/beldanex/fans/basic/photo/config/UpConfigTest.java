/*
 * Checks UpConfig.checkUploadPath with a blacklist that names only /data/.
 */
package com.beldanex.fans.basic.photo.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpConfigTest {

    /** Upload paths: traversal is refused even in a whitelisted folder; the whitelist beats the blacklist. */
    @Test
    public void uploadPathRules() {
        UpConfig config = new UpConfig();
        // Only the blacklist is set. /data/multimedia/ still passes, so the default whitelist
        // covers it.
        config.checkUploadBlackPaths = new String[]{"/data/"};
        // The path starts in /sdcard, but it contains "..", and that alone gets it refused.
        assertFalse(config.checkUploadPath("/sdcard/Picture/../secret.jpg"));
        assertTrue(config.checkUploadPath("/data/multimedia/a.jpg"));
        assertFalse(config.checkUploadPath("/data/app/a.jpg"));
        // A path that is on neither list is allowed.
        assertTrue(config.checkUploadPath("/sdcard/DCIM/a.jpg"));
    }
}
