/*
 * Describes one cached asset as a row of the tb_remas_asset table, with most fields mapped
 * straight to columns. eTag and longUnused have no columns of their own. They are kept as keys
 * inside the extend_info JSON text, which is parsed lazily into extendInfoJson and written back as
 * text after every set. isAssetAvailable combines the downloaded state with a check that the
 * cached file still exists.
 */
package com.beldanex.fans.remas.model

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.j256.ormlite.field.DatabaseField
import com.alibaba.j256.ormlite.table.DatabaseTable
import com.beldanex.fans.remas.util.FileUtils2

@DatabaseTable(tableName = "tb_remas_asset")
class AssetRecord {
    /**
     * primary key of the record
     */
    @DatabaseField(columnName = "fileid_md5", id = true)
    var storageKey: String = ""

    /**
     * file id
     */
    @DatabaseField(columnName = "fileid")
    var fileId: String = ""

    /**
     * mime type
     */
    @DatabaseField(columnName = "mime")
    var mimeType: String? = null
    
    @DatabaseField(columnName = "size")
    var size: Long = 0
    
    @DatabaseField(columnName = "md5")
    var digest: String? = null
    
    @DatabaseField(columnName = "remote_url")
    var remoteUrl: String? = null

    /**
     * cache path
     */
    @DatabaseField(columnName = "cache_path")
    var cachePath: String? = null

    /**
     * 0: not downloaded, 1: downloaded
     */
    @DatabaseField(columnName = "state")
    var state: Int = 0

    /**
     * timestamp of the download finish
     */
    @DatabaseField(columnName = "download_ts")
    var downloadFinishTimeStamp: Long = 0

    /**
     * timestamp of the most recent read
     */
    @DatabaseField(columnName = "read_ts")
    var recentlyReadTs: Long = 0

    /**
     * origin scene
     */
    @DatabaseField(columnName = "log_scene")
    var originScene: String? = null

    // do not add @DatabaseField to this field
    private var extendInfoJson: JSONObject? = null

    @DatabaseField(columnName = "extend_info")
    var extendInfo: String? = null

    /**
     * Parses extendInfo at most once, as long as parsing succeeds. Unparseable text yields null,
     * and a later non-null set then starts a new object that overwrites extendInfo.
     */
    private fun getExtendInfoJson(): JSONObject? {
        if (extendInfoJson == null && extendInfo != null) {
            extendInfoJson = runCatching {
                JSON.parseObject(extendInfo)
            }.getOrNull()
        }

        return extendInfoJson
    }

    var eTag: String? = null
        get() {
            // An absent key is stored as an empty string, so extend_info {} gives "" and later
            // reads skip the JSON.
            if (field == null) {
                field = getExtendInfoJson()?.getString("eTag") ?: ""
            }
            return field
        }
        set(eTag) {
            field = eTag

            // Setting null removes the key, and the next read returns "" rather than null.
            if (eTag == null) {
                getExtendInfoJson()?.remove("eTag")
            } else {
                if (getExtendInfoJson() == null) {
                    extendInfoJson = JSONObject()
                }
                getExtendInfoJson()?.put("eTag", eTag)
            }
            getExtendInfoJson()?.toJSONString()?.let {
                extendInfo = it
            }
        }

    var longUnused: Long? = null
        get() {
            if (field == null) {
                // Unlike eTag, an absent key leaves the field null, so each read checks the JSON
                // again.
                field = getExtendInfoJson()?.getLong("longUnused")
            }

            return field
        }
        set(value) {
            field = value

            // With no JSON present, setting null leaves extendInfo unchanged.
            if (value == null) {
                getExtendInfoJson()?.remove("longUnused")
            } else {
                if (getExtendInfoJson() == null) {
                    extendInfoJson = JSONObject()
                }
                getExtendInfoJson()?.put("longUnused", value)
            }

            getExtendInfoJson()?.toJSONString()?.let {
                extendInfo = it
            }
        }

    /**
     * Records built by MemoryCache.put carry state 0, so they never pass this check.
     */
    fun isAssetAvailable(): Boolean {
        return state == 1 && FileUtils2.exists(cachePath)
    }
}
