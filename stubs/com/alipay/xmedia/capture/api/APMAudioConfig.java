// Stand-in for the xmedia capture SDK's APMAudioConfig: microphone capture settings.
package com.alipay.xmedia.capture.api;

public class APMAudioConfig {
    public enum CaptureDataType { BYTE, SHORT }

    private final CaptureDataType dataType;
    private final int sampleRateInHz;
    private final int numberOfChannels;
    private final boolean needCopyCallbackData;

    private APMAudioConfig(Builder builder) {
        dataType = builder.dataType;
        sampleRateInHz = builder.sampleRateInHz;
        numberOfChannels = builder.numberOfChannels;
        needCopyCallbackData = builder.needCopyCallbackData;
    }

    public static Builder newInstance(CaptureDataType type) {
        return new Builder(type);
    }

    public CaptureDataType getDataType() {
        return dataType;
    }

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public int numberOfChannels() {
        return numberOfChannels;
    }

    public boolean isNeedCopyCallbackData() {
        return needCopyCallbackData;
    }

    public static class Builder {
        private final CaptureDataType dataType;
        private int sampleRateInHz = 44100;
        private int numberOfChannels = 1;
        private boolean needCopyCallbackData;

        private Builder(CaptureDataType type) {
            dataType = type;
        }

        public Builder needCopyCallbackData(boolean copy) {
            needCopyCallbackData = copy;
            return this;
        }

        public APMAudioConfig build() {
            return new APMAudioConfig(this);
        }
    }
}
