/*
 * Intercepts key events for one bound activity through the aspect framework, and removes itself
 * once that activity is destroyed. bindActivity stores the activity weakly and, if the activity is
 * a LifecycleOwner, hooks its destroy event to unregister this advice. onExecutionAround is the
 * only hook that acts. It returns a result only when the intercepted object is the bound activity
 * and the event is a back key press. Every other hook does nothing or returns null, so those calls
 * carry on unchanged.
 */
package com.beldanex.fans.nebula.cut

import android.app.Activity
import android.util.Pair
import android.view.KeyEvent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alipay.mobile.aspect.Advice
import com.alipay.mobile.aspect.FrameworkPointCutManager
import java.lang.ref.WeakReference

class MpaasH5ActivityKeyEventAdvice : Advice {

    /**
     * Held weakly so the advice does not keep a destroyed activity in memory; it is also the
     * identity that intercepted calls are matched against.
     */
    private var activityRef: WeakReference<Activity>? = null

    // Flag reported back to the point cut when a back key event of the bound activity is intercepted
    var consumeBackKey = true

    /**
     * A null activity leaves any earlier binding in place, and an activity that is not a
     * LifecycleOwner is bound without any automatic unregistration.
     */
    fun bindActivity(activity: Activity?) {
        if (activity != null) {
            activityRef = WeakReference(activity)
            val life = (activity as? LifecycleOwner)?.lifecycle
            if (life != null) {
                val observedLifecycle = life
                life.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        super.onDestroy(owner)
                        FrameworkPointCutManager.getInstance().unRegisterPointCutAdvice(this@MpaasH5ActivityKeyEventAdvice)
                        // Removing the observer after unregistering means the lifecycle keeps no
                        // reference to this advice.
                        observedLifecycle.removeObserver(this)
                    }
                })
            }
        }
    }

    val activity: Activity?
        get() = activityRef?.get()

    override fun onExecutionAround(
        pointCut: String?,
        thisPoint: Any?,
        args: Array<out Any>?
    ): Pair<Boolean, Any>? {
        // Calls aimed at any object other than the bound activity get null, so the framework runs
        // them unchanged.
        if (thisPoint != activityRef?.get()) {
            return null
        }
        // Any exception, such as empty args making get(0) throw, turns into a null result instead
        // of breaking key handling.
        return runCatching {
            val keyEvent = args?.get(0) as? KeyEvent
            // A KEYCODE_BACK event yields Pair(consumeBackKey, Any()), while any other key code or
            // a non-KeyEvent argument yields null.
            return@runCatching (keyEvent?.keyCode == KeyEvent.KEYCODE_BACK).takeIf { it }
                ?.let { Pair<Boolean, Any>(consumeBackKey, Any()) }
        }.getOrNull()
    }

    override fun onExecutionBefore(pointCut: String?, thisPoint: Any?, args: Array<out Any>?) {
    }

    override fun onExecutionAfter(pointCut: String?, thisPoint: Any?, args: Array<out Any>?) {
    }

    override fun onCallAround(
        pointCut: String?,
        thisPoint: Any?,
        args: Array<out Any>?
    ): Pair<Boolean, Any>? {
        return null
    }

    override fun onCallBefore(pointCut: String?, thisPoint: Any?, args: Array<out Any>?) {}

    override fun onCallAfter(pointCut: String?, thisPoint: Any?, args: Array<out Any>?) {}

    companion object
}
