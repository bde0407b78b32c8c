/*
 * Registers activity lifecycle callbacks on the application so that each created activity goes to
 * PerformanceMonitorManager.trackActivity. For a FragmentActivity it also registers a fragment
 * callback that sends each created fragment, nested ones included, to trackFragment. The companion
 * remembers which application holds the callbacks, so later constructions do not register twice.
 */
package com.beldanex.fans.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.beldanex.fans.basic.util.AppContextHolder

/**
 * Feeds PerformanceMonitorManager with the app's pages: every created activity goes to
 * trackActivity, and every fragment created in a FragmentActivity to trackFragment. The callbacks
 * are registered on the application once, however often the bootstrap is constructed.
 */
class MonitorBootstrap {
    init {
        val app = AppContextHolder.getApplication()
        // If the application is not yet available nothing is registered, and a later construction
        // can still register once it is.
        if (app != null && app !== registeredOn) {
            registeredOn = app
            app.registerActivityLifecycleCallbacks(PageCallbacks)
        }
    }

    private object PageCallbacks : Application.ActivityLifecycleCallbacks {
        private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                PerformanceMonitorManager.trackFragment(f)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            PerformanceMonitorManager.trackActivity(activity)
            if (activity is FragmentActivity) {
                // true makes the callback recursive, so fragments in child fragment managers are
                // tracked as well; one shared callback object serves every activity.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
            }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        /**
         * The application the callbacks were registered on; null until the first registration.
         */
        private var registeredOn: Application? = null
    }
}
