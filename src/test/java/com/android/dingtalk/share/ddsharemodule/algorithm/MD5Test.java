/*
 * Hashes a whole byte array, a range of a file read through a stream, and an empty file with the
 * MD5 helper, and compares the hex strings.
 */
package com.android.dingtalk.share.ddsharemodule.algorithm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A range of a file hashed in small chunks gives the digest of those bytes alone. */
public class MD5Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileRangeIsHashedAcrossChunks() throws Exception {
        File file = folder.newFile("share.bin");
        Files.write(file.toPath(), "xxabcyy".getBytes(StandardCharsets.US_ASCII));
        // This is the MD5 of abc in lowercase hex, checked first against the byte-array form.
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, MD5.getMessageDigest("abc".getBytes(StandardCharsets.US_ASCII)));
        try (FileInputStream in = new FileInputStream(file)) {
            // The content xxabcyy holds abc at offsets 2 to 4, so the chosen range must hash
            // exactly like abc, with no byte from either side.
            assertEquals(abc, MD5.getMD5(in, 2, 2, 3));
        }
    }

    @Test
    public void emptyFileGivesTheDigestOfNoBytes() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(folder.newFile("empty.bin")));
    }
}
