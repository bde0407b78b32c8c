/*
 * The device token sent with an RPC operation (the gateway's X-Device-Token). A feeds query
 * prefetched during launch goes out before the token is asked for and gets none.
 */
package header

import android.content.Context
import com.beldanex.fans.foundation.security.DeviceFingerprintUtil

object OperationHeaderProvider {
    @JvmStatic
    fun get(context: Context): String? = DeviceFingerprintUtil.getApdid()
}
