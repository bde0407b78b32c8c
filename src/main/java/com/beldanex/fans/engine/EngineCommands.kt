/*
 * The app's engine-to-app commands by action name, registered with EngineManager3 once per
 * process before the first engine session starts (UxrUnityPlayerController does this).
 */
package com.beldanex.fans.engine

import com.beldanex.fans.engine.command.DownloadCommand
import com.beldanex.fans.engine.command.GameCommand
import com.beldanex.fans.engine.command.GltfResourceLoadedCommand
import com.beldanex.fans.engine.command.LoadingCommand
import com.beldanex.fans.engine.command.RpcCommand
import com.beldanex.fans.engine.command.ToastCommand
import com.beldanex.fans.engine.command.UnityLogCommand
import com.beldanex.siref.v3.EngineManager3

/**
 * EngineCommands.register is safe to call on every session build: the lock plus the registered
 * flag make the first call do all the registering and every later call return at once.
 */
object EngineCommands {
    @Volatile
    private var registered = false

    @Synchronized
    fun register() {
        if (registered) return
        // The flag is set before any registration runs, so if one of the calls below throws, later
        // calls still return early and do not try again.
        registered = true
        // registerAction takes a ready command instance, while registerActionClass takes only the
        // command's class.
        EngineManager3.registerAction("showToast", ToastCommand())
        EngineManager3.registerActionClass("rpc", RpcCommand::class.java)
        EngineManager3.registerActionClass("unityLog", UnityLogCommand::class.java)
        // The one LoadingCommand instance is registered under both showLoading and hideLoading, so
        // both actions reach the same object and whatever state it holds.
        val loading = LoadingCommand()
        EngineManager3.registerAction("showLoading", loading)
        EngineManager3.registerAction("hideLoading", loading)
        EngineManager3.registerActionClass("startGame", GameCommand::class.java)
        EngineManager3.registerActionClass("gltfResourceLoaded", GltfResourceLoadedCommand::class.java)
        EngineManager3.registerActionClass("download", DownloadCommand::class.java)
    }
}
