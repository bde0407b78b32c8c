/*
 * Writes two bytes through a business-tagged output stream and reads them back through the secure
 * input stream. It then checks the null results for a missing business and that shared preferences
 * are looked up by name alone.
 */
package com.alipay.android.phone.mobilesdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.alipay.android.phone.mobilesdk.storage.file.UniformFileOutputStream;
import com.alipay.android.phone.mobilesdk.storage.file.UniformSecurityFileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Files and preferences handed out per business; no business, no handle. */
@RunWith(RobolectricTestRunner.class)
public class UniformStorageServiceTest {

    @Test
    public void handlesAreTaggedAndPreferencesCachedByName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "uniform.bin");
        // Try-with-resources closes the stream before the same file is opened for reading.
        try (UniformFileOutputStream out = UniformStorageService.getFileOutputStreamWithPath(file.getPath(), "biz")) {
            assertEquals("biz", out.bizType);
            out.write(new byte[] {7, 8});
        }
        try (UniformSecurityFileInputStream in = UniformStorageService.getSecurityFileInputStream(
                RuntimeEnvironment.getApplication(), file, "biz")) {
            // After one byte has been read, a 4-byte buffer receives only the single remaining
            // byte, so the read returns 1.
            assertEquals(7, in.read());
            byte[] rest = new byte[4];
            assertEquals(1, in.read(rest));
            assertEquals(8, rest[0]);
        }
        // An empty business string yields no stream.
        assertNull(UniformStorageService.getFileInputStreamWithFile(file, ""));
        // The same name with a different business gives the same instance, so the business does
        // not enter the cache key; a null business still yields null.
        assertSame(UniformStorageService.getSharedPreferences(context, "uni", "biz"),
                UniformStorageService.getSharedPreferences(context, "uni", "other"));
        assertNull(UniformStorageService.getSharedPreferences(context, "uni", null));
    }
}
