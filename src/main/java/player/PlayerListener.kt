/*
 * What the app's player reports while it plays a MediaSource; every callback is optional.
 */
package player

interface PlayerListener {
    fun onStart() {}
    fun onPause() {}
    fun onComplete() {}
    fun onProgress(progress: Long, duration: Long) {}
    fun onFrameRendered() {}
    fun onFrameHasUpdateError() {}
    fun onError(code: Int, msg: String?) {}
}
