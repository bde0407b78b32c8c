/*
 * Converts track descriptions between Android MediaFormat and a flat MediaInfo holding mime,
 * bitrate, duration and either video fields (size, rotation, key-frame interval, frame rate) or
 * audio fields (sample rate, channels, PCM encoding). assign builds a MediaFormat for a codec, and
 * parse(type, MediaFormat) reads one back with missing keys becoming 0 or an empty string.
 * parse(type, file) first scans the file's tracks with MediaExtractor and, if that yields nothing,
 * falls back to MediaMetadataRetriever for video. Durations are kept in milliseconds here and in
 * microseconds inside MediaFormat.
 */
package com.alipay.xmedia.base.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.biz.log.Logger;

/**
 * 轨道数据接口（便于直接转换为 MediaFormat 用于编解码器）
 */
public class MediaInfo {

    private static final String TAG       = "MediaInfo";
    /**
     * Factor between MediaFormat's microsecond durations and the millisecond duration field; for
     * example, 5,000,000 µs becomes 5000 ms.
     */
    private static final long   TIME_BASE = 1000L;

    public String mine;
    public int    type;
    public int    maxInputSize;
    public long   duration;
    public int    bitrate;

    public int     width;
    public int     height;
    public int     rotation;
    public int    iFrameInterval;
    public int    frameRate;

    public int     sampleRate;
    public int     channelCount;
    public int    pcmEncoding;

    /**
     * MediaFormat.getInteger throws when a key is absent, so any failure is swallowed and read as
     * 0; the long and string readers below do the same, returning 0L and an empty string.
     */
    private static int getIntProperty(MediaFormat mf, String key) {
        try {
            return mf.getInteger(key);
        } catch (Throwable t) {
            return 0;
        }
    }

    private static long getLongProperty(MediaFormat mf, String key) {
        try {
            return mf.getLong(key);
        } catch (Throwable t) {
            return 0L;
        }
    }

    private static String getStringProperty(MediaFormat mf, String key) {
        try {
            return mf.getString(key);
        } catch (Throwable t) {
            return "";
        }
    }

    private static void setIntProperty(MediaFormat mf, String key, int value) {
        mf.setInteger(key, value);
    }

    private static void setLongProperty(MediaFormat mf, String key, long value) {
        mf.setLong(key, value);
    }

    private static void setStringProperty(MediaFormat mf, String key, String value) {
        mf.setString(key, value);
    }

    /**
     * Writes only the video keys or only the audio keys, chosen by type 1 or 2, which match
     * MediaType.VIDEO and MediaType.AUDIO; any other type gets just mime, max input size, duration
     * and bitrate.
     */
    public static MediaFormat assign(MediaInfo i) {
        MediaFormat mf = new MediaFormat();
        setStringProperty(mf, MediaFormat.KEY_MIME, i.mine);
        setIntProperty(mf, MediaFormat.KEY_MAX_INPUT_SIZE, i.maxInputSize);
        // Converts milliseconds back to microseconds, so 5000 becomes 5,000,000.
        setLongProperty(mf, MediaFormat.KEY_DURATION, i.duration * TIME_BASE);
        setIntProperty(mf, MediaFormat.KEY_BIT_RATE, i.bitrate);
        if (i.type == 1) {
            setIntProperty(mf, MediaFormat.KEY_WIDTH, i.width);
            setIntProperty(mf, MediaFormat.KEY_HEIGHT, i.height);
            setIntProperty(mf, MediaFormat.KEY_ROTATION, i.rotation);
            setIntProperty(mf, MediaFormat.KEY_I_FRAME_INTERVAL, i.iFrameInterval);
            setIntProperty(mf, MediaFormat.KEY_FRAME_RATE, i.frameRate);
        } else if (i.type == 2) {
            setIntProperty(mf, MediaFormat.KEY_SAMPLE_RATE, i.sampleRate);
            setIntProperty(mf, MediaFormat.KEY_CHANNEL_COUNT, i.channelCount);
            setIntProperty(mf, MediaFormat.KEY_PCM_ENCODING, i.pcmEncoding);
        }
        return mf;
    }

    /**
     * Returns null for any type other than VIDEO or AUDIO; the object's type comes from the
     * argument, not from the format's mime.
     */
    public static MediaInfo parse(int type, MediaFormat mf) {
        MediaInfo i = null;
        if (type == MediaType.VIDEO) {
            i = new MediaInfo();
            i.type = MediaType.VIDEO;
            i.mine = getStringProperty(mf, MediaFormat.KEY_MIME);
            i.maxInputSize = getIntProperty(mf, MediaFormat.KEY_MAX_INPUT_SIZE);
            // Integer division drops the sub-millisecond part, so 5,000,999 µs reads as 5000 ms.
            i.duration = getLongProperty(mf, MediaFormat.KEY_DURATION) / TIME_BASE;
            i.bitrate = getIntProperty(mf, MediaFormat.KEY_BIT_RATE);
            i.width = getIntProperty(mf, MediaFormat.KEY_WIDTH);
            i.height = getIntProperty(mf, MediaFormat.KEY_HEIGHT);
            i.rotation = getIntProperty(mf, MediaFormat.KEY_ROTATION);
            i.iFrameInterval = getIntProperty(mf, MediaFormat.KEY_I_FRAME_INTERVAL);
            i.frameRate = getIntProperty(mf, MediaFormat.KEY_FRAME_RATE);
        } else if (type == MediaType.AUDIO) {
            i = new MediaInfo();
            i.type = MediaType.AUDIO;
            i.mine = getStringProperty(mf, MediaFormat.KEY_MIME);
            i.maxInputSize = getIntProperty(mf, MediaFormat.KEY_MAX_INPUT_SIZE);
            i.duration = getLongProperty(mf, MediaFormat.KEY_DURATION) / TIME_BASE;
            i.bitrate = getIntProperty(mf, MediaFormat.KEY_BIT_RATE);
            i.sampleRate = getIntProperty(mf, MediaFormat.KEY_SAMPLE_RATE);
            i.channelCount = getIntProperty(mf, MediaFormat.KEY_CHANNEL_COUNT);
            i.pcmEncoding = getIntProperty(mf, MediaFormat.KEY_PCM_ENCODING);
        } else {
            Logger.E(TAG, "unknown type:" + type);
        }
        return i;
    }

    /**
     * Walks every track and keeps the last one whose mime prefix matches the requested type, so a
     * file with two video tracks yields the second. Returns null when no track matches or anything
     * throws, and the extractor is released in every case.
     */
    private static MediaInfo parseByExtractor(int type, String file) {
        MediaInfo i = null;
        MediaExtractor mExtractor = null;
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(file);
            for (int index = 0; index < mExtractor.getTrackCount(); ++index) {
                MediaFormat mf = mExtractor.getTrackFormat(index);
                String mine = mf.getString(MediaFormat.KEY_MIME);
                // Tracks with no mime or an empty mime are skipped.
                if (!TextUtils.isEmpty(mine)) {
                    if (mine.startsWith("video/") && (type == MediaType.VIDEO)) {
                        i = parse(type, mf);
                    }
                    if (mine.startsWith("audio/") && (type == MediaType.AUDIO)) {
                        i = parse(type, mf);
                    }
                }
            }
        } catch (Throwable t) {
            Logger.E(TAG, t, "extractor parse exp:");
            i = null;
        } finally {
            if (null != mExtractor) {
                mExtractor.release();
            }
        }

        return i;
    }

    /**
     * Fallback reader for video only. It fills duration, width, height, bitrate and rotation from
     * metadata strings and leaves other fields at 0. A value that fails to parse throws, which
     * turns the whole result into null.
     */
    private static MediaInfo parseByRetriever(int type, String file) {
        if (type != MediaType.VIDEO) {
            Logger.E(TAG, "retriever parse failed, unknown type:" + type);
            return null;
        }
        MediaInfo i = null;
        MediaMetadataRetriever mRetriever = null;
        try {
            // This path only handles video, so the result's type is set to MediaType.VIDEO.
            i = new MediaInfo();
            i.type = MediaType.VIDEO;
            mRetriever = new MediaMetadataRetriever();
            mRetriever.setDataSource(file);
            String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                // The retriever already reports duration in milliseconds, so no TIME_BASE division
                // is applied.
                i.duration = Long.parseLong(duration);
            }
            String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(width)) {
                i.width = Integer.parseInt(width);
            }
            String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(height)) {
                i.height = Integer.parseInt(height);
            }
            String bitrate = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrate)) {
                i.bitrate = Integer.parseInt(bitrate);
            }
            String rotation = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(rotation)) {
                i.rotation = Integer.parseInt(rotation);
            }
        } catch (Throwable t) {
            Logger.E(TAG, t, "retriever parse exp:");
            i = null;
        } finally {
            if (null != mRetriever) {
                try { mRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
        return i;
    }

    /**
     * Tries the extractor first and the retriever only when the extractor returns null. The result
     * is null when both fail, and always null for types other than VIDEO or AUDIO.
     */
    public static MediaInfo parse(int type, String file) {
        MediaInfo i = parseByExtractor(type, file);
        if (i == null) {
            Logger.W(TAG, "extractor parse failed, try retriever");
            i = parseByRetriever(type, file);
        }
        return i;
    }

    @Override
    public String toString() {
        // An object whose type was never set prints as {} rather than as its zero-filled fields.
        return type == MediaType.UNKNOWN ? "{}" : JSON.toJSONString(this);
    }
}
