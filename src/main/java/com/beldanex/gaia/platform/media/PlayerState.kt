/*
 * Playback states of an audio player. Each one renders as its lowercase name, so string templates
 * give "playing" rather than "PLAYING".
 */
package com.beldanex.gaia.platform.media

enum class PlayerState {
    PREPARED {
        override fun toString() = "prepared"
    },
    PLAYING {
        override fun toString() = "playing"
    },
    PAUSED {
        override fun toString() = "paused"
    },
    STOPPED {
        override fun toString() = "stopped"
    },
    ERROR {
        override fun toString() = "error"
    },
    INVALID {
        override fun toString() = "invalid"
    }
}
