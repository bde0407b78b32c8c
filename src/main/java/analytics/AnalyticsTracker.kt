/*
 * Tells the app's open screens and pages about a native event: a local broadcast whose action is
 * the event name and whose extras are the event's values, as the upload progress is broadcast.
 */
package analytics

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.beldanex.fans.basic.util.AppContextHolder

object AnalyticsTracker {

    fun sendEvent(name: String, extras: Bundle) {
        LocalBroadcastManager.getInstance(AppContextHolder.getBaseContext())
            .sendBroadcast(Intent(name).putExtras(extras))
    }

    fun track(name: String, extras: Bundle) = sendEvent(name, extras)
}
