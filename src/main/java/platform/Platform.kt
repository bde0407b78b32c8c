/*
 * The clock and log as top-level calls, the same as util.Utils.
 */
package platform

import util.Utils

fun currentTimeMillis() = Utils.currentTimeMillis()

fun log(level: Int, tag: String, message: String) = Utils.log(level, tag, message)
