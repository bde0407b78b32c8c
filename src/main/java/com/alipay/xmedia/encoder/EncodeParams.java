/*
 * Holds the settings for one encoding session and validates them. A caller gets an instance from
 * build(), chains setters that each return the same object, and then calls check(). check()
 * returns the object itself when the values suit the chosen media type, and null otherwise;
 * HWEncoder.init uses that null to reject the session. Every field starts with a usable default
 * except the media type, which is 0, so check() fails until setType(1) or setType(2) is called.
 */
package com.alipay.xmedia.encoder;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.biz.log.Logger;

public class EncodeParams {
    private final static String TAG = "EncodeParams";

    // Media type: 1 for video, 2 for audio
    private int mType = 0;
    // Video frame width
    private int mWidth = 720;
    // Video frame height
    private int mHeight = 1280;
    // Video bit rate in bits per second
    private int mVideoBitrate = 4000000;
    // Video frame rate in frames per second
    private int mFrameRate = 30;
    // I-frames interval in seconds
    private int mIFrameInterval = 1;
    // Audio sample rate
    private int mSampleRate = 44100;
    // Audio channel count
    private int mChannelCount = 1;
    // Audio bit rate in bits per second
    private int mAudioBitrate = 88000;
    // Use surface as video encoder input, only for hardware encoder
    private boolean mUseSurface = false;

    /**
     * The constructor is private, so instances come only from build().
     */
    private EncodeParams() {
    }

    public static EncodeParams build() {
        return new EncodeParams();
    }

    /**
     * Only the fields of the selected type are tested. For video, width, height, video bitrate,
     * frame rate and I-frame interval must all be positive, and the audio fields are ignored; for
     * audio it is the reverse. Checking stops at the first failure, which is logged, and returns
     * null, so callers must use the returned value to detect failure. For example, type 2 with
     * width 0 still passes.
     */
    public EncodeParams check() {
        if (mType == 1) {
            if (mWidth <= 0 || mHeight <= 0) {
                Logger.E(TAG, "width or height invalid");
                return null;
            }
            if (mVideoBitrate <= 0) {
                Logger.E(TAG, "video bitrate invalid");
                return null;
            }
            if (mFrameRate <= 0) {
                Logger.E(TAG, "frameRate invalid");
                return null;
            }
            if (mIFrameInterval <= 0) {
                Logger.E(TAG, "iFrameInterval invalid");
                return null;
            }
        } else if (mType == 2) {
            if (mSampleRate <= 0) {
                Logger.E(TAG, "sampleRate invalid");
                return null;
            }
            if (mChannelCount <= 0) {
                Logger.E(TAG, "channelCount invalid");
                return null;
            }
            if (mAudioBitrate <= 0) {
                Logger.E(TAG, "audio bitrate invalid");
                return null;
            }
        } else {
            // Any type other than 1 or 2, including the default 0, is rejected here.
            Logger.E(TAG, "unknown media type");
            return null;
        }
        return this;
    }

    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getIFrameInterval() {
        return mIFrameInterval;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getType() {
        return mType;
    }

    public boolean getUseSurface() {
        return mUseSurface;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Set audio bit rate in bits per second. Default 88000.
     */
    public EncodeParams setAudioBitrate(int audioBitrate) {
        // Like every setter here, this stores the value without validation and returns this for
        // chaining; zero or negative values are reported only by check().
        mAudioBitrate = audioBitrate;
        return this;
    }

    /**
     * Set audio channel count. Default 1.
     */
    public EncodeParams setChannelCount(int channelCount) {
        mChannelCount = channelCount;
        return this;
    }

    /**
     * Set video frame rate in frames per second. Default 30.
     */
    public EncodeParams setFrameRate(int frameRate) {
        mFrameRate = frameRate;
        return this;
    }

    /**
     * Set video frame height. Default 1280.
     */
    public EncodeParams setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * Set video I-frame interval in seconds. Default 1.
     */
    public EncodeParams setIFrameInterval(int iFrameInterval) {
        mIFrameInterval = iFrameInterval;
        return this;
    }

    /**
     * Set audio sample rate. Default 44100.
     */
    public EncodeParams setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        return this;
    }

    /**
     * Set media type: 1 for video, 2 for audio. Default 0.
     */
    public EncodeParams setType(int type) {
        // No range check happens here; an unsupported value is caught only by check().
        mType = type;
        return this;
    }

    /**
     * Set whether use surface as video encoder input. Default false. This option only take effect when using hardware
     * encoder.
     */
    public EncodeParams setUseSurface(boolean useSurface) {
        mUseSurface = useSurface;
        return this;
    }

    /**
     * Set video bit rate in bits per second. Default 4000000.
     */
    public EncodeParams setVideoBitrate(int videoBitrate) {
        mVideoBitrate = videoBitrate;
        return this;
    }

    /**
     * Set video frame width. Default 720.
     */
    public EncodeParams setWidth(int width) {
        mWidth = width;
        return this;
    }

    @Override
    public String toString() {
        // Serializes the object with fastjson; HWEncoder.init logs this string.
        return JSON.toJSONString(this);
    }
}
