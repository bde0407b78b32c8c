/*
 * Answer of a host service to the Nighthawk offline-resource engine.
 */
package providers

interface ResultCallback {
    fun onResult(success: Boolean, message: String, data: Any?)
}
