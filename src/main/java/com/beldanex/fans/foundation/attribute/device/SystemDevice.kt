/*
 * Reads the device IMEI through the platform TelephonyManager, asking for READ_PHONE_STATE on the
 * top activity when it is missing. getImei wraps fetchImei, which first checks a stored refusal
 * flag in KvStorage. It then reads directly if the permission is held, returns null when the
 * caller accepts that, or else runs the permission prompt on the main dispatcher. A denied prompt
 * surfaces as AttributeException -10001, which getImei records in storage so every later call
 * fails at the flag check without prompting again.
 */
package com.beldanex.fans.foundation.attribute.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.fragment.app.FragmentActivity
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.util.ActivityUtil
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.foundation.attribute.Attribute
import com.beldanex.fans.foundation.attribute.AttributeException
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.foundation.storage.KvStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class SystemDevice {

    /**
     * Suspends until the permission request emits: a grant resumes with readImei's value or
     * rethrows its failure, and a denial fails with -10001. With no live FragmentActivity on top,
     * it fails at once with -10010 and nothing is requested.
     */
    @SuppressLint("CheckResult")
    suspend fun getImeiWithoutPermission(): String? = suspendCancellableCoroutine { continuation ->
        val activity = ActivityStackManager.getInstance().getTopActivity()
        if (ActivityUtil.isAlive(activity) && activity is FragmentActivity) {
            PermissionHelper.requestPermissions(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ).subscribe { granted ->
                if (granted) {
                    kotlin.runCatching {
                        readImei()
                    }.onFailure { t ->
                        continuation.resumeWithException(t)
                    }.onSuccess { s ->
                        continuation.resume(s)
                    }
                } else {
                    continuation.resumeWithException(AttributeException(-10001))
                }
            }
        } else {
            continuation.resumeWithException(AttributeException(-10010, "Activity Destroy"))
        }
    }

    @SuppressLint("MissingPermission")
    fun readImei(): String? {
        // The imei property is read from Oreo (API 26) onward, and older releases use deviceId
        // instead.
        if (!isPreOreo) {
            // A system service that is not a TelephonyManager yields null rather than an error,
            // while anything thrown is rewrapped as -10002 with the original message.
            try {
                return AppContextHolder.getContext().getSystemService(
                    Context.TELEPHONY_SERVICE
                ).let { (it as? TelephonyManager)?.imei }
            } catch (t: Throwable) {
                throw AttributeException(-10002, t.message)
            }
        } else {
            try {
                return AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE)
                    .let { (it as? TelephonyManager)?.deviceId }
            } catch (t: Throwable) {
                throw AttributeException(-10002, t.message)
            }
        }
    }

    suspend fun getImei(useCacheWhenNoPermissions: Boolean): String? {
        try {
            return fetchImei(useCacheWhenNoPermissions)
        } catch (t: Throwable) {
            logDebug("Attribute", "imei error: ${(t as? AttributeException)?.code}, ${t.message}")
            if (t is AttributeException && t.code == -10001) {
                // Remember the refusal so later calls fail fast without asking again
                with(Attribute.instance) {
                    KvStorage.getInstance(oaidStorageName)
                        .putBoolean(rejectImeiKey, true)
                }
            }
            // The original exception is rethrown in every case, so callers still see the failure
            // after the refusal flag is stored.
            throw t
        }
    }

    suspend fun fetchImei(useCacheWhenNoPermissions: Boolean): String? {
        with(Attribute.instance) {
            if (KvStorage.getInstance(oaidStorageName)
                    .getBoolean(rejectImeiKey)
            ) {
                throw AttributeException(-10001)
            }
        }
        // useCacheWhenNoPermissions only matters when the permission is missing; true returns null
        // without prompting.
        return if (PermissionHelper.allPermissionsGranted(Manifest.permission.READ_PHONE_STATE)) {
            readImei()
        } else {
            if (useCacheWhenNoPermissions) {
                null
            } else {
                // The prompt is started on the main dispatcher, and await suspends this caller
                // until it resumes with the IMEI or throws.
                CoroutineScope(Dispatchers.Main).async {
                    getImeiWithoutPermission()
                }.await()
            }
        }
    }

    val isPreOreo: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
}
