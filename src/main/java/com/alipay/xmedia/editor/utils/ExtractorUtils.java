/*
 * Inspects MediaExtractor tracks by MIME prefix: getAudioTrackIndex and getVideoTrackIndex scan
 * track formats in index order through isAudioFormat and isVideoFormat, which read the MIME string
 * via getMimeType. getLogger supplies a Logger tagged with the MediaDemuxer module.
 */
package com.alipay.xmedia.editor.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.alipay.xmedia.common.biz.log.Logger;

public class ExtractorUtils {
    /**
     * Returns a Logger.
     */
    public  static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogLevel(1).setLogModule("MediaDemuxer");
    }

    /**
     * Returns mime type from the media format.
     */
    public static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Returns true if the format represents an audio format.
     */
    public static boolean isAudioFormat(MediaFormat format) {
        // Only the prefix is checked, so any audio/ subtype counts as audio.
        return getMimeType(format).startsWith("audio/");
    }

    /**
     * Returns true if the format represents a video format.
     */
    public static boolean isVideoFormat(MediaFormat format) {
        return getMimeType(format).startsWith("video/");
    }

    /**
     * Returns the first audio track index.
     */
    public static int getAudioTrackIndex(MediaExtractor extractor) {
        // The first match wins, so with two audio tracks only the lower index is returned; -1
        // means no track matched.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (ExtractorUtils.isAudioFormat(format)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Returns the first video track index.
     */
    public static int getVideoTrackIndex(MediaExtractor extractor) {
        // Same scan as getAudioTrackIndex, but it matches the video/ prefix.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (ExtractorUtils.isVideoFormat(format)) {
                return i;
            }
        }
        return -1;
    }

    private ExtractorUtils() {
    }
}
