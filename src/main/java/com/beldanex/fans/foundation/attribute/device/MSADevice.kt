/*
 * Obtains the device OAID from the MdidSdkHelper SDK and turns its callback into a suspending
 * call. getDevice runs initCert first, which loads the native library, reads the certificate text
 * from a cached download and passes it to InitCert. It then runs requestOaid, which starts InitSdk
 * and suspends until a synchronous error code or MSADeviceOaidListener resumes it. The
 * certificate's file code lives in KvStorage under Attribute's cert key, and prepareCert replaces
 * it from the server when a cert error calls for one retry.
 */
package com.beldanex.fans.foundation.attribute.device

import com.beldanex.base.dyso.DynamicSo
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.attribute.Attribute
import com.beldanex.fans.foundation.attribute.AttributeException
import com.beldanex.fans.foundation.attribute.api.ASOService
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseRequest
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.util.logDebug
import com.beldanex.gaia.utils.TextUtil
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.beldanex.fans.util.ServiceLocator
import download.DownloadFile
import com.beldanex.fans.foundation.storage.KvStorage
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class MSADevice {

    /**
     * Set before loadLibrary runs, so the library is requested at most once per instance even if a
     * later step throws.
     */
    @JvmField
    var certLoaded = false
    /**
     * Set on the first cert-error retry and never reset, so each instance refreshes the
     * certificate at most once.
     */
    @JvmField
    var retried = false

    /**
     * Returns the OAID or throws AttributeException. Passing retry=true disables the refresh path,
     * so a cert error is rethrown at once.
     */
    suspend fun getDevice(retry:Boolean): String? {
        return try {
            initCert();
            return requestOaid()
        } catch (e: Exception) {
            // The as? cast gives null for other exception types, so their code never matches and
            // they are rethrown unchanged.
            with(e as? AttributeException) {
                logDebug("Attribute", "oaid error: ${this?.code}, ${e.message}")
                // on a cert error, fetch a fresh cert once and try again
                if(this?.code == AttributeException.CODE_OAID_CERT_ERROR && !retried && !retry){
                    retried = true
                    // If prepareCert throws, its CODE_CERT_ERROR exception leaves getDevice in
                    // place of the original one. The recursive call runs with retried already
                    // true, so a second cert error is rethrown.
                    val prepareSuccess = prepareCert()
                    if(prepareSuccess){
                        getDevice(false)
                    }else{
                        null
                    }
                } else {
                    throw e
                }
            }
        }
    }

    suspend fun requestOaid(): String? {
        // Suspends until either a recognized InitSdk return code below or the listener resumes it;
        // any other return code leaves resumption to the listener.
        return suspendCancellableCoroutine { continuation: CancellableContinuation<String?> ->
            val ref = Ref.BooleanRef()
            val listener: IIdentifierListener = MSADeviceOaidListener(ref, continuation)
            val errCode = MdidSdkHelper.InitSdk(AppContextHolder.getContext(), true, true, false, false, listener)
            // Each recognized InitSdk return value becomes its matching AttributeException. The
            // listener only resumes while the continuation is active, so a failure set here is not
            // overwritten.
            if (errCode == 1008612) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_DEVICE_NOT_SUPPORT))
            } else if (errCode == 1008613) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_CONFIG_FILE_ERROR))
            } else if (errCode == 1008611) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_MANUFACURER_NOT_SUPPROT))
            } else if (errCode == 1008616) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_CERT_ERROR))
            } else if (errCode == 1008615) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_SDK_ERROR))
            }
        }
    }

    /**
     * Must run before requestOaid. A missing or empty certificate raises CODE_OAID_CERT_ERROR,
     * which is the case getDevice answers with prepareCert.
     */
    fun initCert() {
        if (!certLoaded) {
            certLoaded = true;
            DynamicSo.loadLibrary("msaoaidsec");
        }
        val certContent = readCertFile();
        if (certContent.isNullOrEmpty()) {
            throw AttributeException(AttributeException.CODE_OAID_CERT_ERROR);
        }
        MdidSdkHelper.InitCert(AppContextHolder.getContext(), certContent);
    }

    /**
     * Returns null when no file code is stored (the !! throws and is caught) or when reading
     * fails. It returns an empty string when the file is not cached, and initCert rejects that as
     * well.
     */
    fun readCertFile(): String? {
        return try {
            val certFileCode = Attribute.instance.let{
                KvStorage.getInstance(it.oaidStorageName).getString(it.certStorageIdKey)
            }
            val localFile = DefaultSessionHolder.instance.session.getCached(DownloadFile(certFileCode!!))
            val localFilePath = localFile?.localPath
            val reader = localFilePath?.let {
                BufferedReader(InputStreamReader(FileInputStream(File(it)), Charsets.UTF_8))
            }
            val result = StringBuilder()
            reader?.use {
                var line = it.readLine()
                // Each line is followed by a newline, and reading stops at end of file or at the
                // first empty line. For example, lines A, B, an empty line and C give only A and
                // B.
                while (!line.isNullOrEmpty()) {
                    result.append(line)
                    result.append("\n")
                    line = it.readLine()
                }
            }
            result.toString()
        } catch (e: Throwable) {
            null
        }
    }

    fun prepareCert():Boolean {
        try {
            val response = ServiceLocator.getInstance().getRpcProxy(ASOService::class.java).fetchCert(MobileBaseRequest())
            // A null bizStatusCode counts as 0 and fails. Success needs CODE_OAID_SUCCESS (10000)
            // and a non-empty fileUrl; the old cached file is then evicted and the new file code
            // stored.
            if ((response.bizStatusCode ?: 0) == AttributeException.CODE_OAID_SUCCESS && !TextUtil.isEmpty(response.fileUrl)) {
                Attribute.instance.let { instance ->
                    val certOldFileCode = KvStorage.getInstance(instance.oaidStorageName).getString(instance.certStorageIdKey)
                    if(!certOldFileCode.isNullOrEmpty()) {
                        DefaultSessionHolder.instance.session.removeCached(DownloadFile(certOldFileCode))
                    }
                    val newCertFileCode = DefaultSessionHolder.instance.session.downloadSync(DownloadFile(response.fileUrl ?: ""), 97).fileCode
                    KvStorage.getInstance(instance.oaidStorageName).putString(instance.certStorageIdKey, newCertFileCode)
                }
                return true
            } else {
                throw AttributeException(AttributeException.CODE_CERT_ERROR, "${response.bizStatusCode}, file=${response.fileUrl}")
            }
        } catch (e: Throwable) {
            // Any other failure, such as an RPC or download error, is wrapped as CODE_CERT_ERROR
            // with its message; AttributeExceptions pass through unchanged.
            if (e !is AttributeException) {
                throw AttributeException(AttributeException.CODE_CERT_ERROR, e.message)
            } else {
                throw e
            }
        }
    }
}
