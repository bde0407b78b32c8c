/*
 * The actions an assetUtils resource can carry, by the name the page sends in UgcAction.action.
 */
package com.beldanex.fans.nebula.jsapi

enum class UgcActionType(val value: String) {
    PROCESS_IMAGE("processImage"),
    PROCESS_VIDEO("processVideo"),
    GENERATE_VIDEO("generateVideo"),
    ADD_VIDEO_TO_IMAGE("addVideoToImage"),
    FILE_UPLOAD("fileUpload")
}
