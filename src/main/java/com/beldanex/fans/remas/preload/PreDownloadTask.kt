/*
 * Describes one resource to fetch ahead of time. It is stored as a row of tb_preload_task through
 * ORMLite and filled from JSON through fastjson, and fields with serialize and deserialize off are
 * set only by local code. The scene string is itself JSON: it is parsed once, on first use, into
 * sceneAction and scenePv, which isImmediateScene and rulesMatch then read. envAllowed, isExpired
 * and repeatAllowed check the network type and the clock against stored fields. uxrFile builds and
 * caches a DownloadFile from the url, id and md5, and both equality and cacheKey rest on
 * resourceId.
 */
package com.beldanex.fans.remas.preload

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.alibaba.j256.ormlite.field.DatabaseField
import com.alibaba.j256.ormlite.table.DatabaseTable
import download.DownloadFile

@DatabaseTable(tableName = "tb_preload_task")
class PreDownloadTask {
    /**
     * Primary key of the table and the only field that equals compares.
     */
    @DatabaseField(id = true, columnName = "resourceId", unique = true)
    @JSONField(name = "resourceId")
    var resourceId: String? = null

    @DatabaseField(columnName = "resourceUrl")
    @JSONField(name = "resourceUrl")
    var resourceUrl: String? = null

    @DatabaseField(columnName = "resourceMd5")
    @JSONField(name = "resourceMd5")
    var resourceMd5: String? = null

    @DatabaseField(columnName = "network")
    @JSONField(name = "network")
    var network: String? = null

    @DatabaseField(columnName = "scene")
    @JSONField(name = "scene")
    var scene: String? = null

    @DatabaseField(columnName = "ruleId")
    @JSONField(name = "ruleId")
    var ruleId: String? = null

    /**
     * Has no DatabaseField, so it is not stored and stays null on tasks loaded from the database.
     */
    @JSONField(name = "action")
    var action: String? = null

    @DatabaseField(columnName = "priority")
    @JSONField(name = "priority")
    var priority: Long = 0

    /**
     * Zero or less means the task never expires.
     */
    @DatabaseField(columnName = "expired_ts")
    @JSONField(deserialize = false, serialize = false)
    var expiredTime: Long = 0

    @DatabaseField(columnName = "downloaded_ts")
    @JSONField(deserialize = false, serialize = false)
    var lastDownloadTime: Long = 0

    /**
     * Earliest millis at which a downloaded task may be fetched again; ignored while
     * lastDownloadTime is 0.
     */
    @DatabaseField(columnName = "can_repeat_ts")
    @JSONField(deserialize = false, serialize = false)
    var canRepeatDownloadTime: Long = 0

    @DatabaseField(columnName = "res_type")
    @JSONField(deserialize = false, serialize = false)
    var resourceType: String? = null

    @DatabaseField(columnName = "sourceFrom", defaultValue = "PULL")
    @JSONField(deserialize = false, serialize = false)
    var sourceFrom: String? = null

    @DatabaseField(columnName = "createTime")
    @JSONField(deserialize = false, serialize = false)
    var createTime: Long = 0

    /**
     * Cached by uxrFile and never persisted or serialized.
     */
    @JSONField(deserialize = false, serialize = false)
    private var file: DownloadFile? = null

    @JSONField(deserialize = false, serialize = false)
    var isDone: Boolean? = null

    @JSONField(deserialize = false, serialize = false)
    private var scenePv: String? = null

    // action and pv are parsed lazily from the scene JSON
    @JSONField(deserialize = false, serialize = false)
    private var sceneAction: String? = null
    /**
     * A non-null sceneAction marks parsing as done. An empty scene sets sceneAction to "" and
     * leaves scenePv null. Malformed JSON sets both to "", so it is not parsed again.
     */
    private fun parseSceneAction() {
        if (sceneAction != null) {
            return
        }
        val scene = scene
        if (scene.isNullOrEmpty()) {
            sceneAction = ""
            return
        }
        // For example, scene {"action":"open,close","pv":"home"} gives sceneAction "open,close"
        // and scenePv "home".
        kotlin.runCatching {
            val sceneJo = JSON.parseObject(scene)
            sceneJo.getString("action") to sceneJo.getString("pv")
        }.getOrNull().also {
            val pair = it ?: ("" to "")
            this.sceneAction = pair.first
            this.scenePv = pair.second
        }
    }

    val isImmediateScene: Boolean
        get() {
            parseSceneAction()
            return "immediate".equals(sceneAction, ignoreCase = true)
        }

    /**
     * The action matches by substring, so "open" matches sceneAction "open,close". The pv matches
     * when scenePv is empty or equals pv exactly. With scenePv "home", pv "home" passes and pv
     * "list" fails.
     */
    fun rulesMatch(action: String, pv: String?): Boolean {
        // 从scene中解析action和pv

        parseSceneAction()
        val actionMatch = sceneAction?.contains(action) == true
        // True when scenePv is null, empty, or equal to pv.
        val pvMatch = !(!TextUtils.isEmpty(scenePv) && scenePv != pv)
        PreDownloadManager.log("rulesMatch $ruleId: actionMatch $actionMatch, pvMatch $pvMatch")
        return actionMatch && pvMatch
    }

    fun envAllowed(): Boolean {
        // 检查网络环境
        val networkType = PreDownloadManager.instance.networkType
        // A missing network value is treated as WIFI only; any other value accepts every
        // connection except NONE.
        return if (network.isNullOrEmpty() || "WIFI".equals(network, ignoreCase = true)) {
            // wifi only
            networkType == NetworkType.WIFI
        } else {
            // any network
            networkType != NetworkType.NONE
        }
    }

    val isExpired: Boolean
        get() =
            expiredTime > 0 && System.currentTimeMillis() >= expiredTime

    val isGltf: Boolean
        get() = "gltf".equals(resourceType, ignoreCase = true)

    /**
     * A task never downloaded is always allowed; otherwise the clock must reach
     * canRepeatDownloadTime.
     */
    fun repeatAllowed(): Boolean =
        lastDownloadTime == 0L ||
            System.currentTimeMillis() >= canRepeatDownloadTime

    @JSONField(serialize = false, deserialize = false)
    fun uxrFile(): DownloadFile {
        // Built only once, so later changes to resourceUrl, resourceId or resourceMd5 do not reach
        // the cached file. gltf resources get no id set.
        if (file == null) {
            file = DownloadFile(resourceUrl ?: "").apply {
                if (!isGltf) {
                    setId(resourceId ?: "")
                }
                setMd5(resourceMd5)
            }
        }
        return file!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class check, so instances of subclasses are never equal to this one.
        if (other?.javaClass != PreDownloadTask::class.java) return false

        if (other is PreDownloadTask) {
            return this.resourceId == other.resourceId
        }
        return false
    }

    override fun hashCode(): Int {
        return resourceId?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PreDownloadTask(ruleId=$ruleId, resourceUrl=$resourceUrl, resourceId=$resourceId, " +
            "resourceMd5=$resourceMd5, network=$network, scene=$scene, file=$file, isDone=$isDone)"
    }

    fun cacheKey(): String {
        // Falls back to the url, then to "", when resourceId is null.
        return resourceId ?: resourceUrl ?: ""
    }
}
