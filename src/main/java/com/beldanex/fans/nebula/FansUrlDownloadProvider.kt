/*
 * Handles downloads from web pages. A short or null URL goes to the system browser. A URL longer
 * than a configurable limit is treated as an inline base64 image. If it is one, the image is saved
 * to local storage once the storage permission is granted; otherwise the event is logged. The
 * length limit is read from remote config once and kept for later calls.
 */
package com.beldanex.fans.nebula

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.fragment.app.FragmentActivity
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.nebula.provider.H5UrlDownloadProvider
import com.alipay.mobile.nebulacore.Nebula
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.util.EncodeUtils
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.trackEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FansUrlDownloadProvider : H5UrlDownloadProvider {

    /**
     * Fallback limit of 524288 characters (512 × 1024).
     */
    private val defaultMaxLength = 512 * 1024
    /**
     * Stays null until the first lookup, and also stays null if the config value is not a valid
     * integer, so that lookup is repeated on later calls.
     */
    private var cachedMaxLength: Int? = null

    /**
     * Checks for one of four image data-URI prefixes and returns the matching compress format with
     * the prefix removed, or null. Both "jpeg" and "jpg" map to JPEG.
     */
    private fun parseImageDataUri(url: String): Pair<Bitmap.CompressFormat, String>? {
        return when {
            url.startsWith("data:image/png;base64,") -> Bitmap.CompressFormat.PNG to url.replace("data:image/png;base64,", "")
            url.startsWith("data:image/jpeg;base64,") -> Bitmap.CompressFormat.JPEG to url.replace("data:image/jpeg;base64,", "")
            url.startsWith("data:image/webp;base64,") -> Bitmap.CompressFormat.WEBP to url.replace("data:image/webp;base64,", "")
            url.startsWith("data:image/jpg;base64,") -> Bitmap.CompressFormat.JPEG to url.replace("data:image/jpg;base64,", "")
            else -> null
        }
    }

    /**
     * For example, a config value of "1000" gives 1000; a missing or non-numeric value gives
     * 524288.
     */
    private fun getMaxDataLength(): Int {
        if (cachedMaxLength == null) {
            cachedMaxLength = ConfigUtil.getString("intent_max_data_length", defaultMaxLength.toString())?.toIntOrNull()
        }
        return cachedMaxLength ?: defaultMaxLength
    }

    @SuppressLint("CheckResult")
    override fun handleDownload(url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long, h5Page: H5Page?) {
        // URLs longer than the configured limit are treated as inline base64 images and saved locally
        if (url != null && url.length > getMaxDataLength()) {
            // A long URL that is not a supported image data URI is logged with its length and its
            // first 32 characters.
            val result = parseImageDataUri(url)
            if (result != null) {
                val onPermissionResult: (Boolean) -> Unit = { granted ->
                    if (granted) {
                        // Decoding and saving run on the IO dispatcher, off the main thread.
                        MainScope().launch(Dispatchers.IO) {
                            val data = EncodeUtils.base64Decode(result.second)
                            ImageUtils.saveBitmapToFile(BitmapFactory.decodeByteArray(data, 0, data.size), result.first)
                        }
                    } else {
                        trackEvent("long_url_error", mapOf("error" to "no storage permission"))
                    }
                }

                // The callback only runs after the user answers the permission prompt. The top
                // activity is cast with as?, so it may be null if it is not a FragmentActivity.
                PermissionHelper.requestPermissions(
                    ActivityStackManager.getInstance().topActivity as? FragmentActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe(onPermissionResult)
            } else {
                trackEvent("long_url_error", mapOf("url_length" to url.length, "url_prefix" to url.take(32)))
            }
        } else {
            // Reached for a null URL or any URL at or under the limit.
            Nebula.openInBrowser(h5Page, url, null)
        }
    }
}
