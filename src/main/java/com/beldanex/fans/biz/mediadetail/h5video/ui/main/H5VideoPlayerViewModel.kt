/*
 * Turns the player screen's arguments into H5VideoPlayerArgs. The launcher puts the page's JSON
 * parameters into the "param" extra; parseArguments reads them once and publishes the result,
 * or null when the extra is missing or not a JSON object, through playArgs.
 */
package com.beldanex.fans.biz.mediadetail.h5video.ui.main

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.fastjson.JSON
import com.beldanex.fans.util.logDebug

class H5VideoPlayerViewModel : ViewModel() {

    private val playArgs = MutableLiveData<H5VideoPlayerArgs?>()

    fun playArgs(): LiveData<H5VideoPlayerArgs?> = playArgs

    fun parseArguments(arguments: Bundle) {
        // A screen that is recreated keeps the arguments parsed the first time.
        if (playArgs.value != null) return
        val param = arguments.getString("param")
        playArgs.value = try {
            if (param.isNullOrEmpty()) null else JSON.parseObject(param, H5VideoPlayerArgs::class.java)
        } catch (e: Exception) {
            logDebug("H5VideoPlayerViewModel", "param is invalid: ${e.message}")
            null
        }
    }
}
