/*
 * Attaches one Scene to each web-container activity whose URL path ends in a configured target
 * scene. onActivityCreated resolves the scene with getScenePath, creates a Scene that reports the
 * emulator check and starts script-click detection, and stores it in sceneByActivity so
 * onActivityDestroy can unregister its listener and drop the entry. Each public method first
 * offers the call to quickRedirect through PatchProxy and returns the proxied result when that
 * call is supported.
 */
package com.beldanex.fans.anti

import android.app.Activity
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.alipay.mobile.nebulacore.ui.H5Activity
import com.beldanex.fans.basic.ActivityStackManager
import com.eygraber.uri.Uri
import java.util.NoSuchElementException

object AntiDetector {

    @JvmField
    var quickRedirect: ChangeQuickRedirect? = null

    /**
     * Read from AntiDetectConfig once, on first access, and reused for the life of the process.
     */
    private val detectScenes by lazy {
        AntiDetectConfig.getTargetScenes()
    }


    /**
     * Holds at most one Scene per activity; entries are added only in onActivityCreated and
     * removed only in onActivityDestroy.
     */
    private val sceneByActivity = mutableMapOf<Activity, Scene>()

    fun getScenePath(activity: Activity?): String? {
        val redirect = quickRedirect
        if (redirect != null) {
            val result = PatchProxy.proxy(arrayOf<Any?>(activity), this,
                redirect, false, "27", arrayOf<Class<*>>(Activity::class.java), String::class.java)
            if (result.isSupported) {
                return result.result as String?
            }
        }
        // A missing activity, a non-H5Activity, a missing url extra or a scene outside the target
        // list all end in the catch and give null.
        return try {
            val rom = activity ?: ActivityStackManager.getInstance().getTopActivity()
            val url =  (rom as H5Activity).intent.extras!!.getString("url")!!
            val uri = Uri.parse(url)
            val scene = uri.path ?: ""

            // The scene keeps its leading slash, so path "/p/home" gives "/home"; an empty path
            // makes substring(-1) throw, which gives null.
            scene.substring(scene.lastIndexOf("/")).let {
                if (getTargetScenes().contains(it)) {
                    it
                } else {
                    throw NoSuchElementException("Not target")
                }
            }
        } catch (e: Throwable) {
            null
        }
    }

    fun getTargetScenes(): List<String> {
        val redirect = quickRedirect
        if (redirect != null) {
            val result = PatchProxy.proxy(arrayOf<Any?>(), this,
                redirect, false, "24", arrayOf<Class<*>>(), MutableList::class.java)
            if (result.isSupported) {
                @Suppress("UNCHECKED_CAST")
                return result.result as List<String>
            }
        }
        return detectScenes
    }

    fun onActivityDestroy(activity: Activity) {
        val redirect = quickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(activity), this, redirect, false,
                "26", arrayOf<Class<*>>(Activity::class.java), Void.TYPE).isSupported) {
            return
        }
        try {
            if (sceneByActivity.containsKey(activity)) {
                sceneByActivity[activity]?.unregisterScriptClick(activity)
                sceneByActivity.remove(activity)
            }
        } catch (e: Throwable) {
        }
    }

    fun onActivityCreated(activity: Activity) {
        val redirect = quickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(activity), this, redirect, false,
                "25", arrayOf<Class<*>>(Activity::class.java), Void.TYPE).isSupported) {
            return
        }

        if (!AntiDetectConfig.isEnabled()) return

        getScenePath(activity)?.let {
            // Keeps a repeated create for the same activity from reporting twice or registering a
            // second listener.
            if (!sceneByActivity.containsKey(activity)) {
                val scene: Scene = Scene(it)
                // 上报模拟器检测事件
                scene.reportEmulator(activity)
                // 监听脚本点击事件
                scene.detectScriptClick(activity)
                // 记录场景
                sceneByActivity[activity] = scene
            }
        }
    }
}
