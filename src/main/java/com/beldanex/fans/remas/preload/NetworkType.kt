package com.beldanex.fans.remas.preload

enum class NetworkType {
    NONE,
    WIFI,
    MOBILE,
}
