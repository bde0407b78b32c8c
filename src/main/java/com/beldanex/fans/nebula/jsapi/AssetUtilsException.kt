/*
 * Throwable that carries a numeric code alongside its required message.
 */
package com.beldanex.fans.nebula.jsapi

class AssetUtilsException(val code: Int, override val message: String): Throwable() {

}
