// Stand-in for the InsightAR SDK's recording settings, built with its Builder.
package com.netease.insightar.entity;

public class ArInsightRecorderParam {
    private final String videoSavedPath;
    private final int videoBitRate;

    private ArInsightRecorderParam(Builder builder) {
        this.videoSavedPath = builder.videoSavedPath;
        this.videoBitRate = builder.videoBitRate;
    }

    public String getVideoSavedPath() {
        return videoSavedPath;
    }

    public static class Builder {
        private String videoSavedPath;
        private int videoBitRate;

        public Builder setVideoSavedPath(String videoSavedPath) {
            this.videoSavedPath = videoSavedPath;
            return this;
        }

        public Builder setVideoBitRate(int videoBitRate) {
            this.videoBitRate = videoBitRate;
            return this;
        }

        public ArInsightRecorderParam build() {
            return new ArInsightRecorderParam(this);
        }
    }
}
