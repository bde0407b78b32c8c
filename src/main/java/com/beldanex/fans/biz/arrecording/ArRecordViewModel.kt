/*
 * Turns JSON descriptions of AR shooting resources into fetch requests, reports each fetch result
 * to a script engine, and separately parses an asset description for observers.
 * genResourceScriptHandler builds a ResourceScriptHandler with two callbacks. One maps JSON to a
 * ResourceItem through parseLuaModel. The other parses the same kind of JSON again, fills in the
 * downloaded path and sends a status object to engine. parseArShootAssetModel decodes and parses
 * an asset string off the main thread and publishes the result through assetModel. engine must be
 * assigned before fetch results arrive, because messages are dropped while it is null.
 */
package com.beldanex.fans.biz.arrecording

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.beldanex.fans.biz.arrecording.model.ArShootLuaModel
import com.beldanex.fans.biz.tab3.ResourceScriptHandler
import com.beldanex.fans.framework.service.network.facade.scope.social.model.asset.ArShootAssetModel
import com.beldanex.siref.v2.EngineManager2
import resource.ResourceItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class ArRecordViewModel : ViewModel() {
    /**
     * Messages sent while this is null are discarded with no error.
     */
    var engine: EngineManager2? = null

    /**
     * Receives null when the input has malformed JSON or an empty key, or is a DIR whose item list
     * is empty.
     */
    val assetModel: MutableLiveData<ArShootAssetModel?> = MutableLiveData<ArShootAssetModel?>()

    /**
     * Returns null for null or empty input, for malformed JSON, and when parsing yields no object;
     * otherwise it copies only the URI, file id and MD5 into the item.
     */
    private fun parseLuaModel(json: String?): ResourceItem? {
        if (json.isNullOrEmpty()) {
            return null
        }

        val arLuaModel = try {
            JSON.parseObject(json, ArShootLuaModel::class.java)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } ?: return null

        return ResourceItem().apply {
            url = arLuaModel.resourceUri
            fileId = arLuaModel.fileId
            md5 = arLuaModel.resourceMd5
        }
    }

    fun genResourceScriptHandler(lifecycleOwner: LifecycleOwner): ResourceScriptHandler {
        return ResourceScriptHandler(
            null,
            lifecycleOwner,
            { json -> parseLuaModel(json) },
            { resourceJson, error, resources ->
                val luaModel = try {
                    JSON.parseObject(resourceJson, ArShootLuaModel::class.java)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }

                // Only the first fetched resource is used. When error is null, the else branch
                // sends code 10001 with "resources is Empty", and this also happens when luaModel
                // failed to parse.
                if (error == null && !resources.isNullOrEmpty() && luaModel != null) {
                    val filePath = resources[0].localPath

                    // Audio resources are addressed as local file URIs
                    luaModel.resourceUri = if (luaModel.type == "AUDIO") {
                        "file://$filePath"
                    } else {
                        filePath
                    }

                    val data = JSONObject().apply {
                        put("code", 10000)
                        put("message", "ok")
                        // Serialising with fastjson and parsing the result again puts the updated
                        // model in as a nested object rather than as a string.
                        put("data", JSONObject(JSON.toJSONString(luaModel)))
                    }
                    sendToEngine("Resource", "OnResourceFetchStatus", data.toString())
                } else {
                    val resp = JSONObject().apply {
                        put("code", error?.code ?: 10001)
                        put("message", error?.message ?: "resources is Empty")
                    }
                    sendToEngine("Resource", "OnResourceFetchStatus", resp.toString())
                }
            }
        )
    }

    private fun sendToEngine(message: String, siteId: String, msg: String) {
        engine?.sendMessage(message, siteId, msg)
    }

    fun parseArShootAssetModel(arShootModel: String) {
        // postValue is needed here because this block runs on an IO thread, not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val model = try {
                // The string is URI-decoded before parsing, so percent-encoded input is accepted.
                JSON.parseObject(Uri.decode(arShootModel), ArShootAssetModel::class.java)
                    ?.takeUnless { it.key.isNullOrEmpty() }
                    ?.let { model ->
                        // A directory asset is represented by its first item
                        when (model.skuType) {
                            "DIR" -> model.dirItemList.getOrNull(0)
                            else -> model
                        }
                    }
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
            assetModel.postValue(model)
        }
    }
}
