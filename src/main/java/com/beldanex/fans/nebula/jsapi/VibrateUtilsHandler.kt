/*
 * Lets an H5 page vibrate the device: asks for the vibrate permission from the page's activity and
 * hands the answer to VibrateOnGranted, which reads the duration and intensity the page sent.
 */
package com.beldanex.fans.nebula.jsapi

import android.Manifest
import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.nebula.JsApiHandler

class VibrateUtilsHandler : JsApiHandler {

    /**
     * The duration names a page may send.
     */
    enum class VibrateDuration(val duration: String) {
        SHORT("short"),
        LONG("long")
    }

    @SuppressLint("CheckResult")
    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        val activity = context?.activity as? FragmentActivity
        if (activity == null) {
            JsApiResponder.sendActivityUnavailable(context)
            return true
        }
        PermissionHelper.requestPermissions(activity, Manifest.permission.VIBRATE)
            .subscribe(VibrateOnGranted(event, context, activity))
        return true
    }
}
