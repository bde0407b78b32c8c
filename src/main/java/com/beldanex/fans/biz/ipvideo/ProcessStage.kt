/*
 * Where the IP video preview stands: nothing made yet, a clip being made, or a clip made.
 */
package com.beldanex.fans.biz.ipvideo

enum class ProcessStage {
    BEFORE,
    PROCESSING,
    AFTER
}
