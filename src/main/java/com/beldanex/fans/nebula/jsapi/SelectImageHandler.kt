/*
 * Serves the H5 JS API that lets a web page pick images from the album or the camera and returns
 * their paths and metadata over the bridge. handleEvent parses the page's options into the
 * handler's fields, then opens the album, the camera, or a dialog that chooses between them. Album
 * results come back through ActivityResultHandler, optionally via a crop screen whose result
 * arrives as a local broadcast. Camera results come back through CaptureListener into onCaptured.
 * Every path ends in exactly one bridge result built by buildResultObject or a BridgeErrors/error
 * helper.
 */
package com.beldanex.fans.nebula.jsapi

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import capture.CaptureConfig
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.antui.dialog.AUListDialog
import com.alipay.mobile.antui.dialog.PopMenuItem
import com.alipay.mobile.beehive.capture.modle.MediaInfo
import com.alipay.mobile.beehive.capture.service.CaptureListener
import com.alipay.mobile.beehive.capture.service.CaptureService
import com.alipay.mobile.beehive.plugins.utils.GeneralUtils
import com.alipay.mobile.beehive.plugins.utils.H5ParamParser
import com.alipay.mobile.beehive.plugins.utils.PathToLocalUtil
import com.alipay.mobile.beehive.service.PhotoInfo
import com.alipay.mobile.beehive.util.MicroServiceUtil
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.nebula.activity.H5ActivityResultManager
import com.alipay.mobile.nebula.activity.OnH5ActivityResult
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.album.matisse.MimeType
import com.beldanex.fans.foundation.album.matisse.internal.utils.PathUtils
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.uicontroller.FansPhotoEditActivity
import com.beldanex.fans.util.trackEventVarargs
import engine.AlbumImageEngine
import media.UriChecker
import picker.AlbumPicker
import report.ArEventReporter
import java.io.File
import java.util.LinkedList

/**
 * Holds per-call options as mutable fields, so one instance's later callbacks read whatever the
 * most recent handleEvent stored.
 */
class SelectImageHandler : JsApiHandler {
    /**
     * These fields are written in handleEvent and read afterwards by openAlbum, openCamera, the
     * result handler (needCrop, aspectX/aspectY) and sendSelectResult (albumEnableCamera), so
     * handleEvent must run before any of them.
     */
    var useFrontCamera = false
    var albumEnableCamera = false
    var originalEnabled = false
    var needCrop = false
    var aspectX = 0
    var aspectY = 0
    var outputX = 0
    var outputY = 0
    var count = 9

    override fun handleEvent(event: H5Event?, bridgeContext: H5BridgeContext?): Boolean {
        // The first block sends a selectImage tracking event with code -10001 and the message of
        // it; the second block is the actual handling and must return true.
        return EventGate.runGuarded(
            event, bridgeContext, {
                trackEventVarargs("selectImage", mapOf(
                    "action" to "selectImageNew",
                    "param" to event?.getParam(),
                    "code" to -10001,
                    "message" to it.message
                ))
            }, {
                // sourceType defaults to ["album"] and sizeType to ["original", "compressed"] when
                // the page omits them.
                val param = event!!.getParam()
                val sourceTypeArr = H5ParamParser.getStringArr(param, "sourceType", sourceTypes)
                val sizeTypeArr = H5ParamParser.getStringArr(param, "sizeType", sizeTypes)
                // originalEnabled is set when sizeType holds an "original" entry (any case) and
                // cleared otherwise.
                originalEnabled = sizeTypeArr.any { it.equals("original", ignoreCase = true) }
                useFrontCamera = H5ParamParser.getBoolean(param, "useFrontCamera")
                albumEnableCamera = H5ParamParser.getBoolean(event.getParam(), "albumEnableCamera", false)
                needCrop = H5ParamParser.getBoolean(param, "needCrop", false)
                aspectX = H5ParamParser.getInt(param, "aspectX", 0)
                aspectY = H5ParamParser.getInt(param, "aspectY", 0)
                outputX = H5ParamParser.getInt(param, "outputX", 0)
                outputY = H5ParamParser.getInt(param, "outputY", 0)
                count = H5ParamParser.getInt(param, "count", 9)
                // Cropping works on a single image, so needCrop with any count other than 1 is
                // answered with error 2 before anything opens.
                if (needCrop && count != 1) {
                    JsApiResponder.sendError(bridgeContext, 2, "裁剪只允许选择一张图片")
                    return@runGuarded true
                }
                // Counts above 9 are rejected; for example, count 12 yields an invalid-parameter
                // error, while the default 9 passes.
                if (count > 9) {
                    JsApiResponder.sendInvalidParam(bridgeContext)
                    return@runGuarded true
                }
                // Any array with two or more entries shows the chooser dialog, whatever the
                // entries are; a single entry must be exactly "album" or "camera".
                if (sourceTypeArr.size > 1) {
                    showSourceDialog(event, bridgeContext!!)
                } else {
                    if (TextUtils.equals("album", sourceTypeArr[0])) {
                        openAlbum(event, bridgeContext!!)
                    } else if (TextUtils.equals("camera", sourceTypeArr[0])) {
                        openCamera(bridgeContext!!)
                    } else {
                        JsApiResponder.sendInvalidParam(bridgeContext)
                    }
                }
                true
            }
        )
    }

    /**
     * Receives the album picker's activity result and turns it into a bridge result, either
     * directly or through the crop screen.
     */
    inner class ActivityResultHandler(val bridgeContext: H5BridgeContext) :
        OnH5ActivityResult {
        val paramMap = HashMap<String, String>()

        /**
         * requestCode is not checked; the handler acts on the first result delivered to it.
         */
        override fun onGetResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Unregisters first, so this handler answers only one result.
            H5ActivityResultManager.getInstance().remove(this)
            // A cancelled picker yields error 6 and a failure report carrying "code:6".
            if (resultCode == Activity.RESULT_CANCELED) {
                JsApiResponder.sendError(bridgeContext, 6, "")
                ArEventReporter.report("selectMediaAsset", paramMap, "code:6")
            } else if (resultCode == 1021) {
                val stringList = AlbumPicker.obtainUris(data)
                val pathList = AlbumPicker.obtainPaths(data)
                if (stringList != null && stringList.size > 0) {
                    // Only the first entry of the URI list is passed to UriChecker; if it is
                    // unsupported, the whole selection fails.
                    val mimeType = stringList[0]
                    if (UriChecker.isUnsupported(mimeType)) {
                        JsApiResponder.sendFailure(bridgeContext)
                    } else {
                        // needCrop implies count 1, so pathList here should hold one path;
                        // startCrop fails on more.
                        if (needCrop) {
                            startCrop(bridgeContext, pathList!!)
                        } else {
                            val tempStringPaths = ArrayList<String>()
                            val photosInfoList = ArrayList<PhotoInfo>()
                            for (path in pathList!!) {
                                var mPath = path
                                if (PathUtils.getPathType(mPath) == 2) mPath = "file://$mPath"
                                tempStringPaths.add(mPath)
                                // wh holds [width, height]; a missing file gives size 0 rather
                                // than an error.
                                val wh = ImageUtils.getSize(path)//统一获取真实宽高
                                val file = File(path)
                                val photoSize = if (file.exists()) file.length() else 0L
                                val photoInfo = PhotoInfo(mPath)
                                photoInfo.setPhotoSize(photoSize)
                                photoInfo.setPhotoWidth(wh[0])
                                photoInfo.setPhotoHeight(wh[1])
                                photosInfoList.add(photoInfo)
                            }
                            // tempStringPaths and the PhotoInfo paths hold the same strings, which
                            // addTempFiles relies on to find each photo in the path map.
                            sendSelectResult(bridgeContext, tempStringPaths, photosInfoList)
                        }
                    }

                } else {
                    JsApiResponder.sendFailure(bridgeContext)
                }
            }
        }

        /**
         * Opens the crop screen for one picked image and waits for its result broadcast.
         */
        fun startCrop(bridgeContext: H5BridgeContext, paths: List<String>) {
            if (paths.size > 1) {
                JsApiResponder.sendFailure(bridgeContext)
                return
            }
            val path = paths[0]
            val activity = bridgeContext.getActivity()
            if (path.isEmpty() || activity == null) {
                JsApiResponder.sendFailure(bridgeContext)
                return
            }
            // The receiver is registered before the edit activity starts so its result broadcast
            // cannot arrive unheard.
            val receiver = CropResultReceiver(activity, bridgeContext, this@SelectImageHandler)
            val filter = IntentFilter()
            filter.addAction("FansPhotoEditMakeResult")
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter)
            val bundle = Bundle()
            // The edit screen gets the path as a file URI plus the aspect ratio; for example,
            // aspectX 1 and aspectY 1 request a square crop.
            bundle.putParcelable("editPhotoUrl", Uri.parse("file://$path"))
            bundle.putString("sourceType", "crop")
            bundle.putInt("aspectX", this@SelectImageHandler.aspectX)
            bundle.putInt("aspectY", this@SelectImageHandler.aspectY)
            val intent = Intent(bridgeContext.getActivity(), FansPhotoEditActivity::class.java)
            intent.putExtras(bundle)
            bridgeContext.getActivity()?.startActivity(intent);
        }

        /**
         * Listens for the edit screen's result and sends the cropped image, or the screen's own
         * error, back to the page.
         */
        inner class CropResultReceiver(
            val activity: Activity,
            val bridgeContext: H5BridgeContext,
            val handler: SelectImageHandler
        ) :
            BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Unregisters before handling, so only the first broadcast is processed.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(this)
                if (intent == null) {
                    JsApiResponder.sendFailure(bridgeContext)
                } else {
                    // A missing "error" extra counts as 0, so success needs error 0 and a
                    // non-empty intentUri.
                    val error = intent.getIntExtra("error", 0)
                    val errorMessage = intent.getStringExtra("errorMessage")
                    val intentUri = intent.getStringExtra("intentUri")
                    if (error == 0 && !intentUri.isNullOrEmpty()) {
                        val selectPaths = ArrayList<String>()
                        selectPaths.add(intentUri)

                        val sourcePath = Uri.parse(intentUri).path
                        if (sourcePath.isNullOrEmpty()) {
                            JsApiResponder.sendFailure(bridgeContext)
                        } else {
                            val wh = ImageUtils.getSize(sourcePath)//统一获取真实宽高
                            val sourceFile = File(sourcePath)
                            val sourceFileSize = if (sourceFile.exists()) {
                                sourceFile.length()
                            } else {
                                0L
                            }
                            val photoInfo = PhotoInfo(intentUri)
                            photoInfo.setPhotoSize(sourceFileSize)
                            photoInfo.setPhotoWidth(wh[0])
                            photoInfo.setPhotoHeight(wh[1])
                            val photosInfoList = ArrayList<PhotoInfo>()
                            photosInfoList.add(photoInfo)
                            handler.sendSelectResult(bridgeContext, selectPaths, photosInfoList)
                        }
                    } else {
                        // Any non-zero error code and message from the edit screen are passed
                        // through unchanged.
                        JsApiResponder.sendError(bridgeContext, error, errorMessage)
                    }
                }
            }

        }
    }

    /**
     * Launches the album picker using the current field values and registers ActivityResultHandler
     * to receive its result.
     */
    fun openAlbum(event: H5Event, bridgeContext: H5BridgeContext) {
        val activity = event.getActivity()
        if (activity == null) {
            JsApiResponder.sendFailure(bridgeContext)
            return
        }

        val creator = AlbumPicker.from(activity).choose(MimeType.ofImage(), true)
            .theme(R.style.Matisse_Dracula)
            .gridExpectedSize((100 * AppContextHolder.getContext().getResources().getDisplayMetrics().density + 0.5).toInt())
            .countable(false)
            .maxSelectable(count)
            .showSingleMediaType(true).imageEngine(AlbumImageEngine())

        //FEATURE_CAMERA
        if (albumEnableCamera) {
            // The in-album camera uses the app's file provider authority when albumEnableCamera is
            // set.
            creator.capture(true).captureStrategy(
                CaptureConfig(true, "com.beldanex.fans.fileprovider", "Fans")
            )
        }
        //原图
        if (originalEnabled) {
            creator.originalEnable(true)
        }

        // The picker is launched before the handler is registered with the result manager.
        creator.forResult(23)
        val handler = ActivityResultHandler(bridgeContext)
        H5ActivityResultManager.getInstance().put(handler)
    }

    /**
     * Starts the capture service with the chosen camera facing and forwards its callback to
     * onCaptured.
     */
    fun openCamera(bridgeContext: H5BridgeContext) {
        val listener = CaptureListener { isCanceled, mediaInfo ->
            onCaptured(
                bridgeContext,
                this@SelectImageHandler,
                isCanceled,
                mediaInfo
            )
        }
        val bundle = Bundle()
        bundle.putBoolean("orientationBySensor", true)//感应方向
        bundle.putInt("CAPTURE_MODE", 2)
        // cameraFacing is 1 when useFrontCamera is set and 0 otherwise.
        bundle.putInt("cameraFacing", if (useFrontCamera) 1 else 0)
        val microService = MicroServiceUtil.getMicroService(CaptureService::class.java)
        // If the capture service is unavailable, the page gets a failure result and no camera
        // opens.
        if (microService == null) {
            JsApiResponder.sendFailure(bridgeContext)
            return
        }

        microService.capture(
            GeneralUtils.getTopApplication(),
            listener,
            "beehive_photo_select_plugin",
            bundle
        )
    }

    /**
     * Shows a two-item chooser between album and camera; cancelling it or picking an item ends the
     * flow.
     */
    fun showSourceDialog(event: H5Event, bridgeContext: H5BridgeContext) {
        val menuItems = ArrayList<PopMenuItem>()
        val res = GeneralUtils.getBeehiveBundleResources()
        val albumLabel = res.getString(R.string.h5p_select_photo_from_album)
        val cameraLabel = res.getString(R.string.h5p_take_picture)
        // Item order matters: position 0 must stay the album and position 1 the camera to match
        // onSourceItemClick.
        menuItems.add(PopMenuItem(albumLabel))
        menuItems.add(PopMenuItem(cameraLabel))
        val dialog = AUListDialog(menuItems, event.getActivity())
        dialog.setOnCancelListener { onSourceDialogCancel(bridgeContext, it) }
        dialog.setOnItemClickListener { parent, view, position, id ->
            onSourceItemClick(
                dialog,
                this@SelectImageHandler,
                event,
                bridgeContext,
                parent,
                view,
                position,
                id
            )
        }
        dialog.show()
    }

    /**
     * Sends a successful album or crop result.
     */
    fun sendSelectResult(
        context: H5BridgeContext,
        tempFilePaths: List<String?>?,
        photosInfo: List<PhotoInfo?>?
    ) {
        val result = buildResultObject(tempFilePaths, photosInfo)
        // scene reflects the albumEnableCamera option rather than how each image was actually
        // obtained.
        result.put("scene", if (albumEnableCamera) "camera" else "assets")
        context.sendBridgeResult(result)
    }

    fun sendErrorResult(context: H5BridgeContext?, code: Int, message: String?) {
        sendErrorResultThen(context, code, message, null)
    }

    /**
     * Sends a failure object with success false and the given code and message, then runs runnable
     * if one is provided; a null context throws.
     */
    fun sendErrorResultThen(
        context: H5BridgeContext?,
        code: Int,
        message: String?,
        runnable: Runnable?
    ) {
        val errResult = JSONObject()
        errResult.put("success", false)
        errResult.put("error", code)
        errResult.put("errorMessage", message)
        context!!.sendBridgeResult(errResult)
        runnable?.run()
    }

    /**
     * Sends a camera result, adding whether the capture used the front camera.
     */
    fun sendCameraResult(
        bridgeContext: H5BridgeContext?,
        paths: List<String?>?,
        useFrontCamera: Boolean,
        photosInfo: List<PhotoInfo?>?
    ) {
        val result = buildResultObject(paths, photosInfo)
        result.put("useFrontCamera", useFrontCamera)
        result.put("scene", "camera")
        bridgeContext!!.sendBridgeResult(result)
    }


    /**
     * Assembles the common success payload, and both detail sections depend on the path map
     * derived from paths.
     */
    fun buildResultObject(paths: List<String?>?, photosInfo: List<PhotoInfo?>?): JSONObject {
        val result = JSONObject()
        result.put("success", true)
        result.put("error", 0)

        result.put("tempFilePaths", JSON.toJSONString(paths))

        // The returned map is keyed by the same strings as paths, which is why each PhotoInfo must
        // carry an identical path.
        val pathMap =
            PathToLocalUtil.mapImageFilePathToLocalIds(
                result,
                paths,
                false
            )
        addTempFiles(photosInfo, result, pathMap)

        fillPhotoData(photosInfo, result, pathMap)
        return result
    }

    /**
     * Adds a tempFiles array of mapped path and size, but only when there are photos and the map
     * is non-empty.
     */
    fun addTempFiles(
        photosInfo: List<PhotoInfo?>?,
        result: JSONObject?,
        targetPathMap: Map<String?, String?>?
    ) {
        if (photosInfo != null && photosInfo.isNotEmpty() && targetPathMap != null && !targetPathMap.isEmpty()) {
            val dataList = JSONArray()
            for (photoInfo in photosInfo) {
                val map = JSONObject()
                // A photo path absent from the map puts a null path in its entry.
                map["path"] = targetPathMap[photoInfo!!.getPhotoPath()]
                map["size"] = photoInfo.getPhotoSize()
                dataList.add(map)
            }
            result?.put("tempFiles", dataList)
        }
    }

    /**
     * Adds data.photos with the raw path, size, width and height of each photo, under the same
     * non-empty conditions as addTempFiles.
     */
    fun fillPhotoData(
        photosInfo: List<PhotoInfo?>?,
        result: JSONObject?,
        targetPathMap: Map<String?, String?>?
    ) {
        if (photosInfo != null && photosInfo.isNotEmpty() && targetPathMap != null && !targetPathMap.isEmpty()) {
            val dataList = JSONArray()
            for (photoInfo in photosInfo) {
                val photo = JSONObject()
                photo["path"] = photoInfo!!.getPhotoPath()
                photo["size"] = photoInfo.getPhotoSize()
                photo["width"] = photoInfo.getPhotoWidth()
                photo["height"] = photoInfo.getPhotoHeight()
                dataList.add(photo)
            }
            val data = JSONObject()
            data["photos"] = dataList
            result?.put("data", data)
        }
    }

    companion object {
        /**
         * Defaults used when the page omits sourceType or sizeType.
         */
        private val sourceTypes = arrayOf("album")
        private val sizeTypes = arrayOf("original", "compressed")

        /**
         * 相机拍照回调
         */
        private fun onCaptured(
            bridgeContext: H5BridgeContext,
            handler: SelectImageHandler,
            isCanceled: Boolean,
            mediaInfo: MediaInfo?
        ) {
            // A cancelled capture yields error 6; a successful one must include a non-empty path
            // or it yields a failure.
            if (!isCanceled) {
                if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.path)) {
                    JsApiResponder.sendFailure(bridgeContext)
                    return
                }

                val paths = LinkedList<String>()
                paths.add(mediaInfo.path)
                val infos = ArrayList<PhotoInfo>()
                val info = PhotoInfo(mediaInfo.path)
                info.setPhotoSize(mediaInfo.mediaFileSize)

                val rotation: Int = mediaInfo.rotation
                // For rotated shots, width and height are swapped on mediaInfo itself; for
                // example, 4000x3000 at rotation 90 is reported as width 3000 and height 4000.
                if (rotation == 90 || rotation == 270) {
                    //交换
                    val tmp = mediaInfo.widthPx
                    mediaInfo.widthPx = mediaInfo.heightPx
                    mediaInfo.heightPx = tmp
                }
                info.setPhotoHeight(mediaInfo.heightPx)
                info.setPhotoWidth(mediaInfo.widthPx)
                infos.add(info)
                handler.sendCameraResult(
                    bridgeContext,
                    paths,
                    mediaInfo.isTakenByFrontCamera,
                    infos
                )
            } else {
                handler.sendErrorResult(bridgeContext, 6, "用户取消")
            }
        }

        /**
         * 取消来源选择框
         */
        private fun onSourceDialogCancel(
            bridgeContext: H5BridgeContext,
            di: DialogInterface?
        ) {
            // Builds the same error-6 cancel result as sendErrorResult, directly on the bridge
            // context.
            val errResult = JSONObject()
            errResult["success"] = false
            errResult["error"] = 6
            errResult["errorMessage"] = "用户取消"
            bridgeContext.sendBridgeResult(errResult)
        }

        /**
         * 点击菜单项
         */
        private fun onSourceItemClick(
            dialog: AUListDialog,
            handler: SelectImageHandler,
            event: H5Event,
            bridgeContext: H5BridgeContext,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // The dialog is dismissed before the chosen source opens; positions other than 0 and 1
            // do nothing.
            dialog.dismiss()
            when (position) {
                0 -> handler.openAlbum(event, bridgeContext)
                1 -> handler.openCamera(bridgeContext)
            }
        }
    }
}
