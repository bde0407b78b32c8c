/*
 * Holds one member's profile and, through download(), fills three local file paths: the member's
 * avatar, the current account's avatar, and a level badge copied from the app's bundled assets.
 * The paths start null and only download() sets them, so call it before reading them. A missing
 * URL or a failed level copy leaves that path null.
 */
package com.beldanex.fans.biz.tab3

import account.AccountHolder
import androidx.annotation.Keep
import com.alipay.mobile.common.utils.FileUtils
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.mpaas.mas.adapter.api.MPLogger
import java.io.File
import java.io.IOException
import java.io.InputStream

@Keep
class Member(
    val uid: String,
    val avatarUrl: String,
    val avatarType: String,
    val nickname: String,
    val level: Int = 0,
    var isFollowed: Boolean,
    val location: String? = null,
    val creationDate: String? = null
) {
    var avatarImageLocalPath: String? = null
    var levelImageLocalPath: String? = null
    var guestAvatarImagePath: String? = null

    fun download() {
        avatarImageLocalPath = downloadAvatarImage(avatarUrl)

        val guest = AccountHolder.getCurrentUser()
        guestAvatarImagePath = downloadAvatarImage(guest?.avatarUrl)

        downloadLevelImage()
    }

    /**
     * A null or empty URL gives null. Otherwise the MD5 string of the URL keys the resource, so
     * equal URLs share an id. Release builds print a download error and still return the local
     * path; other builds rethrow it.
     */
    private fun downloadAvatarImage(avatarUrl: String?): String? {
        if (avatarUrl.isNullOrEmpty()) return null

        val id = MD5Util.getMD5String(avatarUrl)!!
        val resource = AssetResource(id, avatarUrl, "")

        try {
            resource.download {}
        } catch (e: Exception) {
            if (!AppContextHolder.isRelease) throw e
            e.printStackTrace()
        }

        return resource.getLocalPath()
    }

    private fun downloadLevelImage() {
        val filePath = AppCacheDirs.getRootPath() + "user_level_$level.picture"
        val file = File(filePath)
        var assetInputStream: InputStream? = null
        try {
            assetInputStream = AppContextHolder.getContext().assets
                .open(Utils.getLevelImageAsset(level))
            FileUtils.copyToFile(assetInputStream, file)
            // This is set only after the copy succeeds.
            levelImageLocalPath = filePath
        } catch (cpe: IOException) {
            MPLogger.warn("unity", filePath + ",copy error:" + cpe.message)
        } finally {
            assetInputStream?.close()
        }
    }
}
