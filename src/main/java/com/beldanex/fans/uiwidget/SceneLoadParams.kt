/*
 * What a page asks MarsPlayerViewGroup.loadScene to load: the scene file url, the name the page
 * later uses to reach the composition, and the playback options of the loadScene message.
 */
package com.beldanex.fans.uiwidget

class SceneLoadParams(val url: String, val name: String) {
    var variables: Map<String, Any?>? = null
    var autoPlay: Boolean = true
    var concurrency: Int = 0
    var reusable: Boolean = false
    var pauseAtFirstFrame: Boolean = false
}
