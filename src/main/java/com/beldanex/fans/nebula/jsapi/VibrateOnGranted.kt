/*
 * Runs after a permission request and, only when permission is granted, vibrates the device using
 * the duration and intensity sent from the H5 page. It chooses the vibrator API by Android
 * version. Invalid parameters or missing amplitude support are reported back through
 * JsApiResponder, while the vibration still happens.
 */
package com.beldanex.fans.nebula.jsapi

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import kotlin.math.roundToInt

class VibrateOnGranted(
    private val event: H5Event?,
    private val bridgeContext: H5BridgeContext?,
    private val activity: Activity
) : Function1<Boolean, Unit> {

    override fun invoke(granted: Boolean) {
        if (granted) {
            val jsonObject = event?.param
            // Only the SHORT and LONG duration strings are recognised; anything else, including a
            // missing parameter, rejects the bridge call but still vibrates for 40 ms.
            var duration = when (jsonObject?.let { it.getString("duration") }) {
                VibrateUtilsHandler.VibrateDuration.SHORT.duration -> { 40L }
                VibrateUtilsHandler.VibrateDuration.LONG.duration -> { 400L }
                else -> { JsApiResponder.reject(bridgeContext); 40L } //默认短震动
            }
            val intensity = jsonObject?.getFloat("intensity") ?: 0.5f
            // Intensity 0..1 maps onto the amplitude range 1..255, so the default 0.5 gives 1 +
            // 127 = 128; values outside that range reject the call and are clamped to 1 or 255.
            val vibrateIntensity = when {
                intensity < 0f -> {
                    JsApiResponder.reject(bridgeContext)
                    1
                }
                intensity > 1f -> {
                    JsApiResponder.reject(bridgeContext)
                    255
                }
                else -> {
                    1 + (intensity * 254).roundToInt()
                }
            }
            when {
                // From Android 12 the default vibrator comes from VibratorManager; Android 8 to 11
                // use the Vibrator service with the same one-shot effect.
                SDK_INT >= Build.VERSION_CODES.S -> {
                    val vm =activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                    val classicVibrator = vm.defaultVibrator
                    classicVibrator.vibrate(VibrationEffect.createOneShot(duration, vibrateIntensity))
                }
                SDK_INT >= Build.VERSION_CODES.O -> {
                    val vibratorService = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibratorService.vibrate(VibrationEffect.createOneShot(duration, vibrateIntensity))
                }
                else -> {
                    // Before Android 8 the amplitude cannot be set, so only the duration is used
                    // and the caller is told that intensity is unsupported.
                    val vibratorService = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibratorService.vibrate(duration)
                    JsApiResponder.rejectWith(bridgeContext, JSONObject().apply {
                        this["msg"] = "Version: ${Build.VERSION.SDK_INT} not support vibrate intensity."
                    })
                }
            }
        }
    }

}
