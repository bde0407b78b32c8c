/*
 * Supplies a chrome client for the web view that wraps AndroidWebChromeClient to handle page
 * requests for camera and microphone access. For pages whose origin host ends with the H5 package
 * vhost or passes PageRouteManager.checkDomain, it maps the requested web resources to Android
 * runtime permissions and asks for them through PermissionHelper on the top activity. It then
 * grants the audio and video resources or denies the request on the main thread. Other origins, a
 * degrade switch set to "true", a missing top activity and any exception thrown before the prompt
 * fall back to the superclass handling. Each override first lets PatchProxy replace its body.
 */
package com.beldanex.fans.nebula

import android.Manifest
import android.os.Build
import android.webkit.PermissionRequest
import androidx.fragment.app.FragmentActivity
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.alipay.mobile.nebula.webview.APWebChromeClient
import com.alipay.mobile.nebula.webview.APWebView
import com.alipay.mobile.nebulacore.android.AndroidWebChromeClient
import com.alipay.mobile.nebulacore.android.MPAndroidWebChromeClientProvider
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.util.ConfigUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MPAndroidWebChromeClient : MPAndroidWebChromeClientProvider {
    companion object {
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null
    }

    /**
     * Builds a new anonymous client on each call around the given web view and chrome client. When
     * the proxy result is supported, it is returned in place of that client.
     */
    override fun generateAndroidWebChromeClient(
        webview: APWebView?,
        client: APWebChromeClient?
    ): AndroidWebChromeClient {
        if (支Asm != null) {
            val proxyResult = PatchProxy.proxy(
                arrayOf(webview, client),
                this,
                支Asm,
                false,
                "7907",
                arrayOf(APWebView::class.java, APWebChromeClient::class.java),
                AndroidWebChromeClient::class.java
            )
            if (proxyResult.isSupported) {
                return proxyResult.result as AndroidWebChromeClient
            }
        }
        val androidWebChromeClient = object : AndroidWebChromeClient(webview, client) {
            // After the proxy check, cancellation is passed straight to the superclass.
            override fun onPermissionRequestCanceled(request: PermissionRequest) {
                if (支Asm != null) {
                    val proxyResult = PatchProxy.proxy(
                        arrayOf(request),
                        this,
                        支Asm,
                        false,
                        "7909",
                        arrayOf(PermissionRequest::class.java),
                        Void.TYPE
                    )
                    if (proxyResult.isSupported) {
                        return
                    }
                }

                super.onPermissionRequestCanceled(request)
            }

            override fun onPermissionRequest(request: PermissionRequest) {
                if (支Asm != null) {
                    val proxyResult = PatchProxy.proxy(
                        arrayOf(request),
                        this,
                        支Asm,
                        false,
                        "7908",
                        arrayOf(PermissionRequest::class.java),
                        Void.TYPE
                    )
                    if (proxyResult.isSupported) {
                        return
                    }
                }

                try {
                    // Any value other than exactly "true" keeps the custom handling. Unlike the
                    // homepage switch, this comparison is case-sensitive.
                    val degradeFlag = ConfigUtil.get("android_web_chrome_client_degrade", "false")
                    val originHost = request.origin?.host
                    // Because of the leading dot, a host such as "m.<vhost>" matches the suffix
                    // test, while the bare vhost matches only if checkDomain accepts it. A null
                    // host fails the suffix test and is passed to checkDomain as null.
                    if ("true" == degradeFlag || !(originHost?.endsWith("." + PageRouteManager.H5_PACKAGE_VHOST) == true
                                || PageRouteManager.checkDomain(originHost))) {
                        super.onPermissionRequest(request)
                    } else {
                        // 将网页请求的资源转换为对应的系统权限
                        val transformPermissions = mutableSetOf<String>()
                        // The set removes duplicates, so a page asking for both audio and video
                        // yields CAMERA and RECORD_AUDIO once each. Any other resource type adds
                        // no permission.
                        request.getResources().forEach { requestPermission ->
                            when (requestPermission) {
                                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> {
                                    transformPermissions.add(Manifest.permission.RECORD_AUDIO)
                                }
                                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                                    transformPermissions.add(Manifest.permission.CAMERA)
                                    transformPermissions.add(Manifest.permission.RECORD_AUDIO)
                                    // Below Android 10 (API 29), video capture also asks for
                                    // external storage write access.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        transformPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    }
                                }
                            }
                        }

                        // The top activity is held through a weak reference, so either the
                        // reference or the activity it points to may be null. In both cases the
                        // request falls back to the superclass.
                        val topActivityWeakRef =
                            LauncherApplicationAgent.getInstance().microApplicationContext.topActivity

                        topActivityWeakRef?.let {
                            it.get()?.let { activity ->
                                PermissionHelper.requestPermissions(
                                    activity as FragmentActivity,
                                    *transformPermissions.toTypedArray()
                                )
                                    .subscribe { granted ->
                                        invokeCallback(object : (Boolean) -> Unit {
                                            override fun invoke(hasPermission: Boolean) {
                                                if (支Asm != null) {
                                                    val proxyResult =
                                                        PatchProxy.proxy(
                                                            arrayOf(hasPermission),
                                                            this,
                                                            支Asm,
                                                            false,
                                                            "7911",
                                                            arrayOf(Boolean::class.javaObjectType),
                                                            Void.TYPE
                                                        )
                                                    if (proxyResult.isSupported) {
                                                        return
                                                    }
                                                }

                                                // A new MainScope runs grant and deny on the main
                                                // dispatcher, so the web request is answered on the
                                                // main thread whatever thread delivered the
                                                // permission result.
                                                MainScope().launch {
                                                    if (hasPermission) {
                                                        // Only audio and video capture are granted. For
                                                        // example, with resources [AUDIO_CAPTURE,
                                                        // MIDI_SYSEX] and the permission given, the page
                                                        // receives only AUDIO_CAPTURE, while a refusal
                                                        // denies the whole request.
                                                        request.grant(request.getResources().filter {
                                                            it == PermissionRequest.RESOURCE_AUDIO_CAPTURE || it == PermissionRequest.RESOURCE_VIDEO_CAPTURE
                                                        }.toTypedArray())
                                                    } else {
                                                        request.deny()
                                                    }
                                                }
                                            }

                                        }, granted)
                                    }
                            } ?: run {
                                // Reached when the weak reference no longer holds an activity.
                                super.onPermissionRequest(request)
                            }
                        } ?: run {
                            // Reached when no top activity reference is available.
                            super.onPermissionRequest(request)
                        }
                    }
                } catch (e: Throwable) {
                    // Any exception thrown before the permission prompt falls back to the default
                    // handling. This includes errors from the config lookup, the origin check, the
                    // activity lookup or the FragmentActivity cast.
                    super.onPermissionRequest(request)
                }
            }

            // Calls function1 with the permission result unless the PatchProxy path handles it.
            // The Boolean is boxed to match the Any parameter type given to the proxy.
            private fun invokeCallback(function1: (Boolean) -> Unit, hasPermission: Boolean) {
                if (支Asm != null) {
                    val proxyResult = PatchProxy.proxy(
                        arrayOf(function1, java.lang.Boolean.valueOf(hasPermission)),
                        null,
                        支Asm,
                        true,
                        "7910",
                        arrayOf(Function1::class.java, Any::class.java),
                        Void.TYPE
                    )
                    if (proxyResult.isSupported) {
                        return
                    }
                }
                function1.invoke(hasPermission)
            }
        }
        return androidWebChromeClient
    }
}
