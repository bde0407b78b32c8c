/*
 * Resolves a device identifier, caches it in key-value storage and reports it to a remote service
 * once. getDevice first checks the cache. If the cache is empty, it takes the IMEI before Android
 * Q or the MSA identifier otherwise. It writes fresh values back and logs an aso_status event
 * whose code shows which path supplied the value. report() runs getDevice in a background
 * coroutine, sends the identifier and sets a flag only when the result is confirmed. Failures
 * reach reportError either directly or through the scope's exception handler.
 */
package com.beldanex.fans.foundation.attribute

import android.os.Build
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.attribute.api.ASOReport
import com.beldanex.fans.foundation.attribute.api.ASOService
import com.beldanex.fans.foundation.attribute.device.MSADevice
import com.beldanex.fans.foundation.attribute.device.SystemDevice
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import com.beldanex.fans.util.ServiceLocator
import com.beldanex.fans.foundation.storage.KvStorage
import com.beldanex.fans.framework.NativeResult
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

object Attribute {
    val instance: Attribute
        get() = this

    val oaidStorageName = "attribute_oaid"

    val rejectImeiKey = "reject_imei"

    // 证书存储 id
    val certStorageIdKey = "cert_storage_id"

    // 是否已上报设备
    private val isReportKey = "is_report"
    private val deviceKey = "device"
    /**
     * Read from remote config once, on first use; when true, getDevice returns null and report
     * does nothing.
     */
    private val downgradeSwitch = lazy {
        ConfigUtil.getConfig("android_oaid_downgrade", "false") == "true"
    }
    private val systemDeviceLazy = lazy {
        SystemDevice()
    }

    private val msaDeviceLazy = lazy {
        MSADevice()
    }

    private val exceptionHandler = AttributeExceptionHandler()

    fun isDowngrade() = downgradeSwitch.value

    fun getMsaDevice() = msaDeviceLazy.value

    fun getSystemDevice() = systemDeviceLazy.value

    /**
     * The result codes are 10002 for cached, 10001 for IMEI and 10000 for MSA. For example, on
     * Android 9 with an empty cache the IMEI path yields code 10001, and that value is stored and
     * reported.
     */
    suspend fun getDevice(silence: Boolean = false): String? {
        if (isDowngrade()) return null
        val deferred = CoroutineScope(Dispatchers.Default)
            .async {
                val storage = KvStorage.getInstance(oaidStorageName).getString(deviceKey)
                if (!storage.isNullOrEmpty()) return@async DeviceIdResult(storage, 10002)
                if (isLegacyAndroid()) {
                    return@async DeviceIdResult(getSystemDevice().getImei(silence), 10001)
                }
                return@async DeviceIdResult(getMsaDevice().getDevice(silence), 10000)
            }
        // runCatching turns any failure of the async work into a reported status and a null
        // return, so the error does not reach the caller.
        val result = runCatching { deferred.await() }
        result.onFailure {
            logDebug("Attribute", "error: ${(it as? AttributeException)?.code}, ${it.message}")
            reportError(it)
        }
        val res = result.getOrNull()
        res?.let {
            // 10002 表示取自缓存，无需再次写入
            if (it.code != 10002) {
                KvStorage.getInstance(oaidStorageName)
                    .putString(deviceKey, it.device)
            }
            reportStatus(it.code, it.device)
        }

        return res?.device
    }

    fun isLegacyAndroid() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    suspend fun getDeviceTest() {
        val device = getDevice()
        logDebug("Attribute", "device: $device")
        ToastUtil2.show(AppContextHolder.getContext(), device ?: "device is null")
    }

    /**
     * A null msg is sent as an empty string because the attribute map only holds non-null strings.
     */
    fun reportStatus(code: Int, msg: String?) {
        val attrs = mutableMapOf<String, String>()
        attrs["code"] = code.toString()
        attrs["msg"] = msg ?: ""
        logDebug("Attribute", "log:$attrs")
        MPLogger.event("aso_status", attrs);
    }

    fun reportError(err: Throwable) {
        if (err is AttributeException) {
            reportStatus(err.code, err.message)
        } else {
            // Every failure that is not an AttributeException shares code -10010.
            reportStatus(-10010, err.message)
        }
    }

    fun report() {
        if (isDowngrade()) return
        // The flag is written only after a confirmed report, so any failed attempt is tried again
        // on the next call.
        if (KvStorage.getInstance(oaidStorageName).getBoolean(isReportKey)) return
        CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
            val device = getDevice()
            if (device.isNullOrEmpty()) return@launch
            val res = ServiceLocator.getInstance().getService(ASOService::class.java)
                .report(ASOReport(device))
            // Success needs both bizStatusCode 10000 and result 1. Any other response throws with
            // its status details, which the exception handler then reports.
            val result = if (res.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) res.result else null
            if (result != 1) {
                throw AttributeException(-10011, "code:${res.bizStatusCode},${res.bizStatusMessage},${res.result}")
            }
            KvStorage.getInstance(oaidStorageName).putBoolean(isReportKey, true)
        }
    }


    /**
     * Installed on the scope in report(), so uncaught errors become status events. Errors that are
     * not AttributeExceptions are wrapped as code -10011 and keep their message.
     */
    private class AttributeExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (exception is AttributeException) {
                reportError(exception)
            } else {
                reportError(AttributeException(-10011, exception.message))
            }
        }
    }
}
