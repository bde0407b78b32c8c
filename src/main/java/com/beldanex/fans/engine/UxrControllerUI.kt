/*
 * The user-facing moments of a UxrUnityPlayerController's loading that a screen may track or take
 * over (its interceptor returns true to take one).
 */
package com.beldanex.fans.engine

enum class UxrControllerUI {
    ShowNonWifiDialog,
    RefuseDownload,
    AgreeDownload,
    ClickQuit
}
