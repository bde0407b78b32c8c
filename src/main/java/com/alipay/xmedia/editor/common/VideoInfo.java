/*
 * Holds the track properties that Utils.assignProperity copies from a MediaFormat, keeping video
 * and audio fields apart, plus a handle type chosen from which tracks exist. duration() takes the
 * longer of the two track durations in microseconds, and durationByMs converts that to
 * milliseconds. VideoInfoManager.adjustThumbnailReqParameters reads width, height and rotation
 * from it.
 */
package com.alipay.xmedia.editor.common;

public class VideoInfo {

    public int width;
    public int height;
    public int rotation;
    public int videoMaxInputSize;  // 视频最大帧长度
    public long videoDuration;  // 时长,单位us
    public int frameRate;  // 帧率
    public long videoBitRate;   // 视频比特率
    public int iFrameInterval;

    public int sampleRate;
    public int numberOfChannel;
    public int audioMaxInputSize;  // 音频帧最大长度
    public long audioDuration;  // 单位us
    public int audioBitRate;    // 音频比特率

    public Data.HandleType handleType = Data.HandleType.DEFAUL;

    /**
     * When neither flag is set, handleType is left as it was, either DEFAUL or whatever an earlier
     * call assigned.
     */
    public void assignHandleType(boolean hasAudio, boolean hasVideo) {
        if (hasAudio && hasVideo) {
            handleType = Data.HandleType.DEFAUL;
        } else if(hasAudio) {
            handleType = Data.HandleType.AUDIO;
        } else if(hasVideo) {
            handleType = Data.HandleType.VIDEO;
        }
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", videoMaxInputSize=" + videoMaxInputSize +
                ", videoDuration=" + videoDuration +   //单位us
                ", frameRate=" + frameRate +
                ", videoBitRate=" + videoBitRate +
                ", iFrameInterval=" + iFrameInterval +
                ", sampleRate=" + sampleRate +
                ", numberOfChannel=" + numberOfChannel +
                ", audioMaxInputSize=" + audioMaxInputSize +
                ", audioDuration=" + audioDuration + //单位us
                ", audioBitRate=" + audioBitRate +
                ", handleType=" + handleType +
                '}';
    }

    /**
     * A track absent from the source keeps duration 0, so the other track's value wins; video
     * 5,000,000 and audio 4,980,000 give 5,000,000.
     */
    public long duration() {
        return Math.max(videoDuration, audioDuration);  // 单位us
    }

    public long durationByMs() {
        // Integer division truncates, so 5,000,999 us becomes 5000 ms.
        return duration() / 1000;
    }
}
