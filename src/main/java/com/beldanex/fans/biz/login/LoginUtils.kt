/*
 * Holds the login screen's remote configuration: a title, a description and a background image,
 * along with an enable switch and login event reporting. loadLoginConfig reads the config, stores
 * the text in the "fans_login" key-value store and downloads the image. moveImage then copies the
 * image into the login folder and records its file name, which getConfigImagePath later reads.
 * Failures in either step are reported as a tracking event instead of being thrown.
 */
package com.beldanex.fans.biz.login

import com.alibaba.fastjson.JSON
import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEvent
import com.mpaas.mas.adapter.api.MPLogger
import callback.DownloadCallback
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.beldanex.fans.foundation.storage.KvStorage

object LoginUtils {
    @JvmStatic
    fun getConfigImagePath(): String {
        val fileName = KvStorage.getInstance("fans_login")
            .getString("login_config_image_path", "")
        // The stored value is only a file name, which is resolved against the login folder under
        // the app's files directory.
        val file = File(loginDir, fileName)
        if (file.isFile) {
            return file.absolutePath
        }
        // An empty string means that no downloaded image is available yet.
        return ""
    }

    @JvmStatic
    fun getConfigText(): String {
        val title = KvStorage.getInstance("fans_login").getString("login_config_title", "")
        // Each part falls back to a built-in default when the stored value is missing or empty.
        val finalTitle = if (title.isNullOrEmpty()) "登录鲸探" else title

        val description = KvStorage.getInstance("fans_login").getString("login_config_description", "")
        val finalDescription = if (description.isNullOrEmpty()) "发现有趣" else description

        return finalTitle + "\n" + finalDescription
    }

    private var loginEnabled: Boolean? = null

    @JvmStatic
    fun isLoginEnabled(): Boolean {
        // The config is read only once per process, so this object does not see later changes to
        // the switch.
        if (loginEnabled == null) {
            val value = ConfigUtil.getConfig("login_config_enable", "false")
            loginEnabled = (value == "true")
        }
        return loginEnabled ?: false
    }


    @JvmStatic
    fun reportFailureCode(kind: ILogin.LoginKind, code: Int?, subCode: Int?) {
        // The sub-code, not the main code, is sent as the message field.
        reportFailure(kind, code, subCode?.toString())
    }

    @JvmStatic
    fun reportFailure(kind: ILogin.LoginKind, code: Int?, msg: String?) {
        val codeMsg = code?.toString() ?: ""
        val params = mapOf(
            "stage" to "failure",
            "type" to getKindName(kind),
            "code" to codeMsg,
            "msg" to (msg ?: "")
        )
        reportBi(params)
    }

    private fun reportBi(params: Map<String, String>) {
        logDebug("LoginBI", "params:$params")
        MPLogger.event("fans_login", "fensili", params)
    }


    @JvmStatic
    fun reportSuccess(kind: ILogin.LoginKind) {
        val params = mapOf(
            "stage" to "success",
            "type" to getKindName(kind)
        )
        reportBi(params)
    }

    private fun getKindName(kind: ILogin.LoginKind): String {
        // Every kind other than ALIPAY is reported as "sms".
        return if (kind == ILogin.LoginKind.ALIPAY) "alipay" else "sms"
    }

    private val loginDir = AppContextHolder.getContext().filesDir.path + "/login/"


    @JvmStatic
    fun loadLoginConfig() {
        kotlin.runCatching {
            val configStr = ConfigUtil.getConfig("login_config_info", "{}")
            val jsonObject = JSON.parseObject(configStr)
            jsonObject?.apply {
                val kv = KvStorage.getInstance("fans_login")
                kv.putString("login_config_title", jsonObject.getString("title"))
                kv.putString("login_config_description", jsonObject.getString("description"))
                val url = jsonObject.getString("backgroundUrl")
                // The file name is the MD5 of the URL, so a changed URL gives a new file name and
                // the same URL maps to the stored one.
                val fileName = MD5Util.getMD5String(url)
                val oldFileName = kv.getString("login_config_image_path", "")
                val file = File(loginDir, fileName)
                // The image is downloaded only when the URL changed or the saved file is gone;
                // otherwise the existing image is kept.
                if (oldFileName != fileName || !file.exists()) {
                    DefaultSessionHolder.getSession().createTask(
                        DownloadFile(url!!),
                        object : DownloadCallback {
                            override fun onComplete(result: DownloadResult?) {
                                // A null result or path reaches moveImage, which then returns
                                // without changing anything.
                                val downloadResult = result?.getFilePath()
                                moveImage(downloadResult, oldFileName, fileName);
                            }

                            override fun onProgress(progress: DownloadProgress) {
                            }

                            override fun onStart() {
                            }
                        }, 13).start();
                }
            }

        }.exceptionOrNull()?.run { trackEvent("Login_info_error", mapOf("msg" to (this.message ?: ""))) }

    }

    private fun moveImage(
        path: String?,
        oldFileName: String,
        fileName: String
    ) {
        if (path.isNullOrBlank()) {
            return
        }
        // Copying, deleting and saving the name run on the IO dispatcher.
        MainScope().launch(Dispatchers.IO) {
            kotlin.runCatching {
                FileUtils2.copyFile(path, loginDir + "/" + fileName)
                // The old image is deleted only when it had a name and differs from the new one,
                // so downloading the same URL again never removes the file just written.
                if (oldFileName.isNotBlank() && oldFileName != fileName) {
                    FileUtils2.deleteFile(loginDir + "/" + oldFileName)
                }
                // The new name is saved only after the copy, so if the copy throws, the previous
                // name stays in place.
                KvStorage.getInstance("fans_login")
                    .putString("login_config_image_path", fileName)
            }.exceptionOrNull()?.run { trackEvent("Login_info_error", mapOf("msg" to (this.message ?: ""))) }
        }
    }


}
