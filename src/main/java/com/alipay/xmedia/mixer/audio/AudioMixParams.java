/*
 * Holds one mixer input's settings in builder style: build() creates an empty instance, the
 * chained setters fill it, and check() validates it before AudioMixer accepts it.
 */
package com.alipay.xmedia.mixer.audio;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.biz.log.Logger;

public class AudioMixParams {
    private final static String TAG = "AudioMixInputParams";

    private boolean mIsMain;
    private long mOffset;
    private long mDuration;

    private int mChannelCount;
    private int mSampleRate;
    private float mWeight;

    /**
     * Returns this when weight, sample rate and channel count are all positive. Otherwise it logs
     * the first bad value and returns null, so callers test the result. Offset and duration are
     * never checked, and a weight of 0 fails even when everything else is set.
     */
    public AudioMixParams check() {
        if (mWeight <= 0) {
            Logger.E(TAG, "invalid weight:" + mWeight);
            return null;
        }

        if (mSampleRate <= 0) {
            Logger.E(TAG, "invalid sampleRate:" + mSampleRate);
            return null;
        }

        if (mChannelCount <= 0) {
            Logger.E(TAG, "invalid channelCount:" + mChannelCount);
            return null;
        }

        return this;
    }

    /**
     * Instances come only from build(); all fields start at zero, so check() fails until weight,
     * sample rate and channel count are set.
     */
    private AudioMixParams() {
    }

    public static AudioMixParams build() {
        return new AudioMixParams();
    }


    ////////////////////////////////////////////////////////////////////////
    //////             getter and setter start
    ////////////////////////////////////////////////////////////////////////

    public int getChannelCount() {
        return mChannelCount;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * The main input's format becomes AudioMixer's output format, and AudioMixer requires exactly
     * one main input.
     */
    public boolean getIsMain() {
        return mIsMain;
    }

    public long getOffset() {
        return mOffset;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public float getWeight() {
        return mWeight;
    }

    public AudioMixParams setChannelCount(int channelCount) {
        this.mChannelCount = channelCount;
        return this;
    }

    public AudioMixParams setDuration(long duration) {
        this.mDuration = duration;
        return this;
    }

    public AudioMixParams setIsMain(boolean isMain) {
        this.mIsMain = isMain;
        return this;
    }

    public AudioMixParams setOffset(long offset) {
        this.mOffset = offset;
        return this;
    }

    public AudioMixParams setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
        return this;
    }

    public AudioMixParams setWeight(float weight) {
        this.mWeight = weight;
        return this;
    }

    ////////////////////////////////////////////////////////////////////////
    //////             getter and setter end
    ////////////////////////////////////////////////////////////////////////

    @Override
    public String toString() {
        // fastjson serializes through the getters, so log lines show all six values.
        return JSON.toJSONString(this);
    }
}
