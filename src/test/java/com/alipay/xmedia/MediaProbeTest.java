/*
 * Registers a clip with one video track and one audio track in Robolectric's MediaExtractor shadow
 * before each test. It then reads the clip through MediaInfo.parse and through MediaInputStream.
 * As the assertions show, the type argument picks the track kind: 1 for video and 2 for audio.
 */
package com.alipay.xmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.util.SparseArray;

import com.alipay.xmedia.base.media.MediaInfo;
import com.alipay.xmedia.mediaio.MediaInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

// Media probe and demux/decode pipeline opened on MediaExtractor/MediaCodec.
@RunWith(RobolectricTestRunner.class)
public class MediaProbeTest {
    /**
     * This is only a path: the shadow extractor serves the registered tracks, and no file is
     * written here.
     */
    private static final String CLIP = "/sdcard/clip.mp4";

    @Before
    public void registerClip() {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // Rotation is read back as given, and width and height stay 1920 by 1080 rather than being
        // swapped for it.
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The duration is 5,000,999 microseconds, and parse reports 5000, so the sub-millisecond
        // 999 is dropped.
        video.setLong(MediaFormat.KEY_DURATION, 5_000_999L);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(CLIP), video, new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(CLIP), audio, new byte[64]);
    }

    @Test
    public void parseReadsEachTrackType() {
        MediaInfo video = MediaInfo.parse(1, CLIP);
        assertEquals(1920, video.width);
        assertEquals(1080, video.height);
        assertEquals(90, video.rotation);
        assertEquals(5000, video.duration);
        MediaInfo audio = MediaInfo.parse(2, CLIP);
        assertEquals(44100, audio.sampleRate);
        assertEquals(2, audio.channelCount);
    }

    @Test
    public void inputStreamOpensOneDecoderPerTrack() {
        // Video only: Robolectric's extractor selects one track at a time.
        MediaInputStream.Options options = new MediaInputStream.Options();
        options.type = 1;
        MediaInputStream in = new MediaInputStream();
        // Open succeeds with one stream, the video track at its full width.
        assertTrue(in.open(CLIP, options));
        SparseArray<MediaInfo> info = in.getStreamInfo();
        assertEquals(1, info.size());
        assertEquals(1920, info.valueAt(0).width);
        in.close();
    }
}
