/*
 * What a UxrUnityPlayerController's engine session is doing, as its screens track it.
 */
package com.beldanex.fans.engine

enum class UxrControllerState {
    Load,
    Completed,
    DownloadError,
    LoadError
}
