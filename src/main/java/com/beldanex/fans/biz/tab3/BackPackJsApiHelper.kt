/*
 * Reads a backpack prop either from the launching intent or from local broadcasts on the
 * "backPackUtils" action, and applies it to the gallery decorator. fetchCapacity() registers the
 * broadcast receiver and then applies any prop found in the intent extras. Every prop goes through
 * usePropByH5BackPack, which maps the type string to a GalleryAssetKind and builds a GalleryAsset
 * on a background coroutine. Ornaments are handed straight to the decorator. Other kinds are
 * downloaded while a progress dialog is shown, and then the backpack data is refreshed. Failures
 * are routed to one error action, which dismisses the dialog and shows a toast.
 */
package com.beldanex.fans.biz.tab3

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.fastjson.JSON
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.nebula.jsapi.BackPackProp
import com.beldanex.fans.util.ToastUtil2
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.model.equip.MobileOrnamentModel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity's lifecycle owns both the coroutines and the receiver, which is unregistered on
 * ON_DESTROY.
 */
class BackPackJsApiHelper(
    val activity: ComponentActivity,
    val dataProvider: DataProvider,
    val metaGalleryDecorator: MetaGalleryDecorator,
    val dialog: DialogCallback
) {
    /**
     * The receiver is registered before the intent prop is applied, so a broadcast sent while that
     * first prop is loading is not missed. The fragment calls it once, when the scene is first
     * ready.
     */
    fun fetchCapacity() {
        registerReceivers()
        parsePropFromIntent()?.also { prop ->
            usePropByH5BackPack(prop)
        }
    }

    /**
     * Returns null when the extras do not describe a usable prop.
     */
    private fun parsePropFromIntent(): BackPackProp? {
        val propType = activity.intent.extras?.get("propType") as? String
        // A "DUPINGCARD" prop needs no other extras and carries only its type.
        if (propType == "DUPINGCARD") {
            return BackPackProp().also { prop ->
                prop.type = propType
            }
        }
        val ornamentType = activity.intent.extras?.get("ornamentType") as? String
        val ornamentName = activity.intent.extras?.get("ornamentName") as? String
        val thumbnailImageUrl = activity.intent.extras?.get("propThumbnailUrl") as? String
        val identifier = activity.intent.extras?.get("propID") as? String
        val resUrl = activity.intent.extras?.get("propUrl") as? String
        val resMd5 = activity.intent.extras?.get("propMd5") as? String
        val resFileId = activity.intent.extras?.get("propFileId") as? String
        // "ORNAMENT" always passes this check, because its fields are validated later when the
        // asset is built. Any other type needs the type, propID, propUrl and propFileId extras all
        // non-empty. For example, "WALLPAPER" without propFileId returns null.
        if ("ORNAMENT" != propType && (propType.isNullOrEmpty() || identifier.isNullOrEmpty() || resUrl.isNullOrEmpty() || resFileId.isNullOrEmpty())) return null
        return BackPackProp().also { prop ->
            prop.type = propType
            prop.ornamentType = ornamentType
            prop.title = ornamentName
            prop.thumbnailImageUrl = thumbnailImageUrl
            prop.identifier = identifier
            // The URL arrives percent-encoded in the extras and is stored decoded.
            prop.resUrl = Uri.decode(resUrl)
            prop.resMd5 = resMd5
            prop.resFileId = resFileId
        }
    }

    /**
     * Held lazily so that registration and unregistration use the same receiver instance.
     */
    private val receiverLazy: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            @SuppressLint("SourceLockedOrientationActivity")
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any failure inside onReceive, including a JSON parse error, is swallowed by
                // runCatching, and the prop is then ignored.
                runCatching {
                    val jsonStr = intent?.getStringExtra("prop")
                    val prop = JSON.parseObject(jsonStr, BackPackProp::class.java)
                    if (prop.type == "DUPINGCARD") {
                        ToastUtil2.showToast(AppContextHolder.context.getString(R.string.backpack_use_duping_card))
                        return
                    }

                    // Switch to portrait first and re-send the prop once the activity has rotated
                    if (!ScreenUtils.isPortrait(activity)) {
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        // After about 500 ms the same prop is re-broadcast as JSON on
                        // "backPackUtils". This receiver then gets it again and reaches
                        // usePropByH5BackPack once the portrait check passes.
                        activity.lifecycleScope.launch(Dispatchers.Default) {
                            delay(500)
                            val localBroadcastManager: LocalBroadcastManager =
                                LocalBroadcastManager.getInstance(AppContextHolder.context)
                            val data = Intent("backPackUtils")
                            data.putExtra("prop", JSON.toJSONString(prop))
                            localBroadcastManager.sendBroadcast(data)
                        }
                        return
                    }
                    usePropByH5BackPack(prop!!)
                }
            }
        }
    }

    private fun getReceiver() = receiverLazy


    private fun registerReceivers() {
        LocalBroadcastManager.getInstance(AppContextHolder.context)
            .registerReceiver(getReceiver(), IntentFilter("backPackUtils"))
        // The observer removes the receiver when the activity is destroyed, so it does not outlive
        // the activity.
        activity.lifecycle.addObserver(LifecycleEventObserver { source, event ->
            when (event) {
                Lifecycle.Event.ON_DESTROY -> {
                    LocalBroadcastManager.getInstance(AppContextHolder.context)
                        .unregisterReceiver(getReceiver())
                }
                else -> {}
            }
        })
    }

    private fun usePropByH5BackPack(prop: BackPackProp) {
        // The action hops to the UI thread because it can be called from the Default dispatcher
        // through ErrorHandler. An IllegalArgumentException, which is thrown only for an unknown
        // prop type, gets the "not supported" toast. Every other error gets the download-failed
        // toast.
        val errAction: (Throwable) -> Unit = { error ->
            activity.runOnUiThread {
                dialog.onCancel()
                when (error) {
                    is IllegalArgumentException -> ToastUtil2.showErrorToast("暂不支持")
                    else -> ToastUtil2.showErrorToast("下载失败，重新装扮试试")
                }
            }
        }
        // runCatching only catches errors thrown before the coroutine starts. Errors inside the
        // coroutine reach errAction through ErrorHandler.
        runCatching {
            if (prop.type == "DUPINGCARD") {
                ToastUtil2.showToast(AppContextHolder.context.getString(R.string.backpack_use_duping_card))
                return
            }
            // The coroutine runs on Dispatchers.Default, so each UI step below switches to Main
            // explicitly.
            activity.lifecycleScope.launch(Dispatchers.Default + ErrorHandler(errAction)) {
                val assetType: GalleryAssetKind = when (prop.type) {
                    "ORNAMENT" -> {
                        GalleryAssetKind.ORNAMENT
                    }
                    "WALLPAPER" -> {
                        GalleryAssetKind.WALLPAPER
                    }
                    "FLOOR" -> {
                        GalleryAssetKind.FLOOR
                    }
                    "SPACE" -> {
                        GalleryAssetKind.SPACE
                    }
                    "SHOWCASE" -> {
                        // The prop type "SHOWCASE" maps to the PEDESTAL kind.
                        GalleryAssetKind.PEDESTAL
                    }
                    else -> {
                        // An unrecognised type such as "HAT" ends the coroutine here and produces
                        // the unsupported toast.
                        throw IllegalArgumentException("未知的装扮类型: ${prop.type}")
                    }
                }

                // A missing file id, URL or MD5 becomes an empty string, so the resource is always
                // built.
                val resource = AssetResource(
                    prop.resFileId.orEmpty(),
                    prop.resUrl.orEmpty(),
                    prop.resMd5.orEmpty()
                )

                // Ornaments skip the download and the dialog; only the asset is handed to the
                // decorator.
                if (assetType == GalleryAssetKind.ORNAMENT) {
                    // If ornamentType or any of the six listed fields is null or empty, the asset
                    // is null, and that null is still passed to selectAddedOrnament.
                    val asset: GalleryAsset? =
                        if (prop.ornamentType.isNullOrEmpty() || arrayOf(
                                prop.identifier,
                                prop.resUrl,
                                prop.resFileId,
                                prop.resMd5,
                                prop.title,
                                prop.thumbnailImageUrl
                            ).any { it.isNullOrEmpty() }
                        ) null else MobileOrnamentModel().apply {
                            decorationUniqueId = prop.identifier
                            decorationType =
                                DecorationTypeMapper.toDecorationType(prop.ornamentType!!)
                            originalUrl = prop.resUrl
                            modelFileId = prop.resFileId
                            modelMd5 = prop.resMd5
                        }.let { ornamentModel ->
                            GalleryAsset(
                                prop.identifier.orEmpty(),
                                assetType,
                                prop.title.orEmpty(),
                                prop.thumbnailImageUrl.orEmpty(),
                                resource,
                                JSON.toJSONString(ornamentModel)
                            ).apply {
                                // A null isNew counts as false.
                                isNew = prop.isNew == true
                                decorationType =
                                    DecorationTypeMapper.toDecorationType(prop.ornamentType!!)
                            }
                        }
                    withContext(Dispatchers.Main) {
                        metaGalleryDecorator.selectAddedOrnament(asset)
                    }
                    return@launch
                }

                val asset = GalleryAsset(
                    prop.identifier.orEmpty(),
                    assetType,
                    prop.title.orEmpty(),
                    prop.thumbnailImageUrl.orEmpty(),
                    resource,
                    ""
                )
                //下载资源先显示loading
                withContext(Dispatchers.Main) {
                    // The dialog is shown on Main before the download starts, so progress messages
                    // have a dialog to update.
                    dialog.showDialog()
                    dialog.showContent("加载中")
                }
                asset.setCallback(object : GalleryAsset.AssetCallback {
                    override fun onStateChanged(
                        newState: GalleryState
                    ) {
                    }

                    override fun onProgress(completed: Int) {
                        // completed is shown as a percentage, for example 42 gives "资源下载中(42%)".
                        dialog.showContent("资源下载中(${completed}%)")
                    }
                })
                // load() runs on the Default dispatcher. Any exception it throws ends the
                // coroutine and is reported through ErrorHandler.
                asset.load()
                withContext(Dispatchers.Main) {
                    // After loading, the message is reset to the loading text. The dialog itself
                    // is not dismissed in this method on success.
                    dialog.showContent("加载中")
                }
                // The selection is set before notifyAssetLoad, so the decorator sees the new asset
                // as selected when it is notified.
                metaGalleryDecorator.selectedAsset = asset
                dataProvider.refresh() //刷新背包数据状态
                metaGalleryDecorator.notifyAssetLoad(assetType, true, asset)
            }
        }.onFailure { errAction(it) }
    }

    /**
     * Because it is keyed as a CoroutineExceptionHandler, launch uses it for uncaught exceptions
     * in the coroutine and passes them to errAction.
     */
    class ErrorHandler(
        private val errAction: (Throwable) -> Unit
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            "usePropByH5BackPack error: $exception"
            errAction(exception)
        }
    }
}
