/*
 * Immutable audio format value, made of sample rate and channel count, plus a weight; equality and
 * hashing use only the format, so two instances that differ only in weight are equal.
 */
package com.alipay.xmedia.editor.common;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;

public class AudioInfo {
    public final int numberOfChannel;
    public final int sampleRate;
    public final float weight;

    /**
     * The parameter order is sample rate first, the reverse of the field order; weight defaults to
     * 1.
     */
    public AudioInfo(int sampleRate, int numberOfChannel) {
        this.numberOfChannel = numberOfChannel;
        this.sampleRate = sampleRate;
        this.weight = 1;
    }

    public AudioInfo(int sampleRate, int numberOfChannel, float weight) {
        this.numberOfChannel = numberOfChannel;
        this.sampleRate = sampleRate;
        this.weight = weight;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AudioInfo)) {
            return false;
        } else {
            AudioInfo that = (AudioInfo) obj;
            // weight is left out of the comparison, and hashCode uses the same two fields, so the
            // equals and hashCode contract holds.
            return this.numberOfChannel == that.numberOfChannel &&
                   this.sampleRate == that.sampleRate;
        }
    }

    @Override public int hashCode() {
        return hash(this.numberOfChannel, this.sampleRate);
    }

    /**
     * Boxes the values into an array for Arrays.hashCode, so hash(2, 44100) equals
     * Arrays.hashCode(new Object[]{2, 44100}).
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * Float.compare is exact: -0.0f compares below 0f and NaN above it, so neither counts as zero
     * weight.
     */
    public boolean isZeroWeight() {
        return Float.compare(weight, 0f) == 0;
    }

    @Override public String toString() {
        return JSON.toJSONString(this);
    }
}
