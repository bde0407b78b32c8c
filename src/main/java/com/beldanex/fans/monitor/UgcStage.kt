/*
 * The stages of an assetUtils pipeline run, by the name StageMonitor reports them under.
 */
package com.beldanex.fans.monitor

enum class UgcStage(val value: String) {
    IMAGE_PROCESS("imageProcess"),
    VIDEO_PROCESS("videoProcess"),
    VIDEO_GENERATE("videoGenerate"),
    ADD_VIDEO_TO_IMAGE("addVideoToImage"),
    UPLOAD("upload")
}
