/*
 * The stages of an assetUtils call that StageMonitor times, by the name its events carry.
 */
package com.beldanex.fans.monitor

enum class UgcStage(val key: String) {
    IMAGE_PROCESS("imageProcess"),
    VIDEO_PROCESS("videoProcess"),
    VIDEO_GENERATE("videoGenerate"),
    ADD_VIDEO_TO_IMAGE("addVideoToImage"),
    UPLOAD("upload")
}
