/*
 * The space script's "GalleryScene" module. "LoadGallery" is answered (as OnLoadGallery) with the
 * gallery JSON from galleryJson; "NearPedestal" (data: the pedestal id) and "LeavePedestal" report
 * the player's pedestal proximity; "UpdatePlaceStatus" ({"status":bool}) reports whether an
 * ornament can be placed; every other method (GetPlaceStatus, PlacementDone, DeleteOrnament,
 * QuitEditor, ...) goes to onMethod with its raw data.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.siref.Module
import com.beldanex.siref.ScriptInvocation

class SceneManagerScriptHandler(
    private val galleryJson: () -> JSONObject,
    private val onPedestal: (isNear: Boolean, pedestalId: String?) -> Unit,
    private val onPlaceStatus: (status: Boolean, data: String?) -> Unit,
    private val onMethod: (method: String, data: String?) -> Unit
) : Module {

    override fun invoke(invocation: ScriptInvocation) {
        when (invocation.method) {
            "LoadGallery" -> invocation.sendResult(galleryJson())
            "NearPedestal" -> onPedestal(true, invocation.data)
            "LeavePedestal" -> onPedestal(false, null)
            "UpdatePlaceStatus" -> {
                val status = runCatching { JSON.parseObject(invocation.data).getBooleanValue("status") }
                if (status.isSuccess) {
                    onPlaceStatus(status.getOrThrow(), invocation.data)
                } else {
                    invocation.sendErrorType(ScriptInvocation.Error.ILLEGAL_ARGUMENT)
                }
            }
            else -> onMethod(invocation.method, invocation.data)
        }
    }
}
