/*
 * Registers an audio track and then a rotated video track for a 100-byte file with Robolectric's
 * ShadowMediaExtractor, then checks MediaProcess's validity check and the video info it reads. A
 * path with no file and no tracks is checked as invalid.
 */
package com.beldanex.fans.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The re-encode's track reading (its entry and error path: AssetUtilsBridgeTest).
 * Robolectric's codecs pass no frames through an encoder's input surface, so the full
 * decode/encode loop is not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaProcessTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoTrackIsReadWithRotation() throws Exception {
        // The file must exist with some bytes; its 100-byte length is the last VideoInfo2 value
        // expected.
        File input = folder.newFile("in.mp4");
        try (FileOutputStream out = new FileOutputStream(input)) {
            out.write(new byte[100]);
        }
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // Audio is added first, so the video is not the first track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getPath()), audio, new byte[16]);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // A 90-degree rotation swaps the sides: a 1920 by 1080 track is expected as width 1080 and
        // height 1920.
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        video.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getPath()), video, new byte[16]);

        assertTrue(MediaProcess.INSTANCE.isValidVideo(input.getPath()));
        assertEquals(new VideoInfo2(1080, 1920, 2_000_000L, 100L), MediaProcess.INSTANCE.readVideoInfo(input.getPath()));
        // No file and no registered tracks at this path, so it is not a valid video.
        assertFalse(MediaProcess.INSTANCE.isValidVideo(new File(folder.getRoot(), "none.mp4").getPath()));
    }
}
