/*
 * The launch ads kept on the device: the ad list as a JSON file (filesDir/advertisement/
 * launchPage.json), each ad's resource file downloaded next to it under res/, and per ad the
 * times it was shown and clicked, which its maxShowTimes/maxClickTimes limit (0 or none: no
 * limit).
 */
package com.beldanex.fans.biz.ads

import com.alibaba.fastjson.JSON
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.storage.KvStorage
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import java.security.MessageDigest
import okhttp3.OkHttpClient
import okhttp3.Request

class AdsStore {

    private val adsDir = File(AppContextHolder.getContext().filesDir, "advertisement")
    private var adsFile = File(adsDir, "launchPage.json")
    private val counters = KvStorage.getInstance("launch_ads")

    /** The ads of the list file, or null when it is missing or unreadable. */
    fun loadAds(path: String): List<AdsItem>? {
        adsFile = File(path)
        if (!adsFile.exists()) return null
        return try {
            JSON.parseArray(adsFile.readText(), AdsItem::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /** Shown and clicked fewer times than the ad allows. */
    fun passesDisplayCheck(item: AdsItem): Boolean {
        val maxShow = item.maxShowTimes ?: 0
        val maxClick = item.maxClickTimes ?: 0
        if (maxShow > 0 && counters.getInt(SHOWN + item.id) >= maxShow) return false
        if (maxClick > 0 && counters.getInt(CLICKED + item.id) >= maxClick) return false
        return true
    }

    /** The ad's resource is on the device (an ad without a resource URL has nothing to miss). */
    fun hasCompleteResources(item: AdsItem): Boolean? {
        val url = item.resUrl ?: return true
        val file = resourceFile(url)
        return file.exists() && file.length() > 0
    }

    /** The ads cached before the new list arrived (read before it is saved). */
    fun mergeAds(path: String, items: List<AdsItem>): List<AdsItem>? {
        return loadAds(path)
    }

    /** Downloads the resource of every ad that does not have it yet. */
    fun saveAds(items: List<AdsItem>) {
        for (item in items) {
            val url = item.resUrl ?: continue
            if (hasCompleteResources(item) == true) continue
            download(url, resourceFile(url))
        }
    }

    /** Drops the resources and counters of cached ads that the new list no longer holds. */
    fun updateAds(cached: List<AdsItem>, items: List<AdsItem>) {
        val keptUrls = items.mapNotNull { it.resUrl }.toSet()
        val keptIds = items.map { it.id }.toSet()
        for (old in cached) {
            old.resUrl?.let { if (it !in keptUrls) resourceFile(it).delete() }
            if (old.id !in keptIds) {
                counters.putInt(SHOWN + old.id, 0)
                counters.putInt(CLICKED + old.id, 0)
            }
        }
    }

    /** Writes the list file. */
    fun persistAds(items: List<AdsItem>) {
        adsFile.parentFile?.mkdirs()
        adsFile.writeText(JSON.toJSONString(items))
    }

    /** Removes the list file and every downloaded resource. */
    fun clearAds(path: String) {
        File(path).delete()
        File(adsDir, "res").deleteRecursively()
    }

    /** Counts a show or a click of the ad and logs it. */
    fun reportEvent(item: AdsItem, isClicked: Boolean, isShown: Boolean) {
        if (isShown) counters.putInt(SHOWN + item.id, counters.getInt(SHOWN + item.id) + 1)
        if (isClicked) counters.putInt(CLICKED + item.id, counters.getInt(CLICKED + item.id) + 1)
        MPLogger.event(
            "launch_ads",
            mapOf("type" to if (isClicked) "click" else "show", "id" to (item.id ?: ""), "unitId" to (item.unitId ?: ""))
        )
    }

    /** Where the resource of that URL is kept. */
    fun resourceFile(url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        return File(File(adsDir, "res"), digest.joinToString("") { "%02x".format(it) })
    }

    private fun download(url: String, target: File) {
        target.parentFile?.mkdirs()
        val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        response.use {
            val body = it.body ?: return
            if (!it.isSuccessful) return
            val temp = File(target.path + ".tmp")
            temp.outputStream().use { out -> body.byteStream().copyTo(out) }
            temp.renameTo(target)
        }
    }

    companion object {
        private const val SHOWN = "shown_"
        private const val CLICKED = "clicked_"
    }
}
