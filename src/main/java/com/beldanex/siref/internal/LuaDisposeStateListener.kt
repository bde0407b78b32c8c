/*
 * Reacts to EngineAIDLService's lua-dispose state. When Lua reports that disposal is complete, it
 * unloads Unity. On timeout, it asks the host to destroy the process.
 */
package com.beldanex.siref.internal

import android.os.Process
import com.beldanex.siref.LogHub
import com.beldanex.siref.v3.DisposeStateListener

class LuaDisposeStateListener(private val service: EngineAIDLService) : DisposeStateListener {

    override fun onStateChanged(state: Int) {
        when (state) {
            // lua 释放完成
            1 -> {
                LogHub.log("UnityEngineTag", "LuadisposeEnd 完成了，开始 unload")
                service.unityPlayerController.unload()

            }
            // 等待超时
            2 -> {
                LogHub.log("UnityEngineTag", "LuadisposeEnd 超时， 即将 killProcess " + Process.myPid())
                // Sent out through sendMessage, so it reaches InsightManager or the host rather
                // than Unity.
                service.sendMessage("LifeCycle", "ACTIVE_DESTROY", "")
            }
        }
    }

}
