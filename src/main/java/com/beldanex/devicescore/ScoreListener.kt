package com.beldanex.devicescore

/** Told once when a calculation of DeviceScoreManager ends. */
fun interface ScoreListener {
    fun onScoreReady(score: Int, level: DeviceLevel)
}
