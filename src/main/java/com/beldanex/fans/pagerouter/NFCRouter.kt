/*
 * Decides where an incoming link should lead, and swaps in a campaign address looked up through
 * CampService when the hosting activity was opened by an NFC tag. route checks the activity's
 * intent for an NDEF discovery. It then either hands back the original link at once or, when a
 * nfcBizCode query parameter is present, runs the lookup off the main thread behind a loading
 * dialog before calling back. The nfcDiscovered flag set in route is shared with reportRoute, so
 * reportRoute only tracks anything after route has seen an NFC launch.
 */
package com.beldanex.fans.pagerouter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.beldanex.kui.LoadingDialog
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.camp.CampService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.camp.QueryNfcCampRequest
import com.beldanex.fans.util.ServiceLocator
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NFCRouter(private val callingUri: Uri?) {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Stays false until route gets past its null-link check; reportRoute reads it.
     */
    private var nfcDiscovered = false


    private fun isNfcIntent(intent: Intent): Boolean {
        return intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED
    }

    /**
     * Runs on the IO dispatcher, and runCatching turns any exception from the lookup or the
     * tracking call into null.
     */
    private suspend fun fetchUrl(nfcBizCode: String): String? {
        return withContext(Dispatchers.IO) {
            runCatching {
                val campService =
                    ServiceLocator.getInstance().getService(CampService::class.java)
                val queryNfcCampRequest = QueryNfcCampRequest()
                queryNfcCampRequest.nfcBizCode = nfcBizCode
                val queryNfcCampResponse = campService.queryNfcCampInfo(queryNfcCampRequest)

                // The tracking code is "0" when a campUrl came back, otherwise the response's
                // bizStatusCode as text, or "1" when that is null; for example, an empty campUrl
                // with bizStatusCode 1002 logs "1002".
                val code = if (queryNfcCampResponse?.campUrl.isNullOrEmpty()) {
                    (queryNfcCampResponse.bizStatusCode?.toString() ?: "1")
                } else {
                    "0"
                }
                trackEventVarargs(
                    "nfc_navigate",
                        mapOf(
                            "code" to code,
                            "msg" to queryNfcCampResponse.bizStatusMessage,
                            "url" to callingUri.toString(),
                            "stage" to "code_query"
                        )
                    )



                return@runCatching queryNfcCampResponse.campUrl
            }.getOrDefault(null)
        }
    }

    /**
     * The callback gets null when there is no link, when an NFC launch is degraded or when the
     * lookup finds no address; otherwise it gets the original link, or the route PageRouteManager
     * builds from the fetched address.
     */
    fun route(activity: FragmentActivity, callback: RouteCallback) {
        if (callingUri == null) {
            callback.onRouted(null)
            return
        }

        val nfcBizCode = getNfcBizCode(callingUri)
        val intent: Intent = activity.intent
        nfcDiscovered = isNfcIntent(intent)
        if (nfcDiscovered){
            trackEventVarargs(
                "nfc_navigate",
                    mapOf(
                        "code" to "0",
                        "url" to callingUri.toString(),
                        "stage" to "trigge"
                    )
                )
            // The degrade switch is checked only for NFC launches; other launches skip it.
            if (isDegraded()) {
                callback.onRouted(null)
                return
            }
        }



        // A link carrying a nfcBizCode that was not opened from a tag, or an NFC launch without
        // one, is passed through unchanged.
        if (!nfcBizCode.isNullOrEmpty() && nfcDiscovered) {
            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                logDebug("NFC", "fetchUrl, $exception")
            }
            // The coroutine is cancelled with the activity's lifecycle, and in that case neither
            // the dialog dismissal nor the callback runs; the handler only logs failures.
            activity.lifecycleScope.launch(
                Dispatchers.Main + exceptionHandler
            ) {
                setLoadingVisible(activity, true)
                val url = fetchUrl(nfcBizCode)
                setLoadingVisible(activity, false)
                if (url.isNullOrEmpty()) {
                    callback.onRouted(null)
                } else {
                    callback.onRouted(PageRouteManager.checkShareUri(Uri.parse(url)))
                }
            }
        } else {
            callback.onRouted(callingUri)
        }
    }

    /**
     * 是否降级服务
     */
    private fun isDegraded(): Boolean {
        return ConfigUtil.getString("nfc_navigator_degrade", "false")
            .equals("true", ignoreCase = true)
    }


    /**
     * A second show while a dialog exists creates nothing; hiding drops the reference so the next
     * show builds a new dialog.
     */
    private fun setLoadingVisible(activity: Activity, visible: Boolean) {
        if (visible) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(activity)
                loadingDialog?.show()
            }
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }


    private fun getNfcBizCode(uri: Uri): String? {
        return uri.getQueryParameter("nfcBizCode")
    }

    /**
     * Logs code "0" or "1" at the route stage, and does nothing for non-NFC launches.
     */
    fun reportRoute(success: Boolean) {
        if (!nfcDiscovered){
            return
        }
        trackEventVarargs(
            "nfc_navigate", mapOf(
                "code" to if (success) "0" else "1",
                "url" to callingUri.toString(),
                "stage" to "route"
            )
        )

    }

    companion object

    interface RouteCallback {
        fun onRouted(uri: Uri?)
    }
}
