/*
 * The push channel's late start: with startup push delay on, the home tasks bind the push channel
 * once the home page has loaded instead of during launch.
 */
package startup

import android.content.Context
import com.mpaas.mps.adapter.api.MPPush

object PushStarter {

    @JvmStatic
    fun initialize(context: Context) {
        MPPush.init(context.applicationContext)
    }
}
