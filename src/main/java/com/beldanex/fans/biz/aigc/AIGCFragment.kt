/*
 * Shows the finished AI-generated result (a video, a single image or a set of images) and lets the
 * user save it, publish it, regenerate it or leave. onViewCreated binds the layout, then initViews
 * styles the controls and wires their clicks, then loadContent reads the current template from
 * AIGCRepo and picks the display branch. Each publish, retry and save path then reads that
 * template and the hosting activity's intent extras. Paths that open another page set
 * pendingFinish, and onStop then closes the hosting activity once the new page covers it.
 */
package com.beldanex.fans.biz.aigc

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.nebula.util.H5StatusBarUtils
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.biz.aigc.meta.ImgInfo
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.biz.mediadetail.FansPlayerViewWaterMarkCreator
import com.beldanex.fans.foundation.album.VideoUtils
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ImageKtUtils
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.PopToNavigator
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.UniqueNameUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import device.SignedInUser
import io.reactivex.Observable
import media.MediaSource
import com.beldanex.fans.foundation.logger.SpmTracker
import viewbinding.FragmentAigcBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.libpag.PAGFile

// dp 转 px
private fun Int.dp(): Int =
    (this * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()

class AIGCFragment : FansUTFragment() {

    // Assigned in onViewCreated before initViews and loadContent run, so every handler below
    // assumes the view has already been created.
    lateinit var binding: FragmentAigcBinding

    private var pagTemplate: PagTemplate? = null
    // Built from pagTemplate in loadContent and read only by buildImageUri for duration and size,
    // so it stays null when the template has no PAG data.
    private var pagComposition: PAGFile? = null
    // Holds the image whose selection was last accepted by scheduleTimer; loadContent seeds it
    // with the first image when the multi-image list is shown.
    private var selectedImgInfo: ImgInfo? = null
    // Only one selection update may be pending at a time; scheduleTimer cancels the previous job
    // before starting a new one.
    private var scheduleJob: Job? = null
    // Set just before opening another page so that onStop finishes this activity after the new
    // page appears, rather than at once.
    private var pendingFinish: Boolean = false
    // When true, the template uses a collection item: the save button is hidden and the publish
    // button moves to the centre.
    private var containsCollection = false
    private var aigcTemplate: AIGCPagTemplate? = null
    private val viewModel by viewModels<AIGCViewModel>()

    private val adapter: AIGCImageAdapter by lazy {
        AIGCImageAdapter()
    }

    @SuppressLint("CheckResult")
    private fun initViews() {
        val topBarHeight = H5StatusBarUtils.getStatusBarHeight(binding.root.context)

        binding.backImage.setOnClickListener { v: View -> this.onBackClick(v) }
        binding.backImage.apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            // Adds the status bar height to the existing margin so the back button sits below the
            // status bar; adding again on the same params would push it further down.
            layoutParams.topMargin += topBarHeight
            this.layoutParams = layoutParams
        }
        binding.myCreate.apply {
            val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin += topBarHeight
            this.layoutParams = layoutParams
        }

        val drawableLoading = GradientDrawable()
        drawableLoading.shape = GradientDrawable.RECTANGLE
        drawableLoading.cornerRadius = 25.dp().toFloat()
        drawableLoading.setColor(Color.parseColor("#0FD9E9FA"))
        binding.saveButton.background = drawableLoading

        val drawableRetry = GradientDrawable()
        drawableRetry.shape = GradientDrawable.RECTANGLE
        drawableRetry.cornerRadius = 25.dp().toFloat()
        drawableRetry.setColor(Color.parseColor("#FCE2B9"))
        binding.publishButton.background = drawableRetry

        val aigcRepo = AIGCRepo

        // The guide tip appears at most once, because the repo flag is set the first time it
        // shows, and only in the image-to-image scene.
        if (!aigcRepo.hasShownTip() && isImageToImageScene()) {
            binding.guideTip.visibility = View.VISIBLE
            aigcRepo.markTipShown()
        } else {
            binding.guideTip.visibility = View.GONE
        }

        binding.guideTip.setOnClickListener { v: View -> this.onGuideTipClick(v) }
        binding.recreateButton.setOnClickListener { v: View -> this.onRecreateClick(v) }
        binding.saveButton.setOnClickListener { v: View -> this.onSaveClick(v) }
        binding.publishButton.setOnClickListener { v: View -> this.onPublishClick(v) }
        binding.myCreate.setOnClickListener { v: View -> this.onMyCreateClick(v) }

        SpmTracker.trackExposure(binding.myCreate, "a2811.b63777.c322469")
        SpmTracker.trackExposure(binding.myCreate, "a2811.b63777.c322469.d350111")

        SpmTracker.trackExposure(binding.resultImage, "a2811.b63777.c322470")
        SpmTracker.trackExposure(binding.actionLayout, "a2811.b63777.c322471")
        SpmTracker.trackExposure(binding.recreateButton, "a2811.b63777.c322471.d350113")
        SpmTracker.trackExposure(binding.publishButton, "a2811.b63777.c322471.d350115")
    }

    private fun loadContent() {
        val aigcRepo = AIGCRepo
        aigcTemplate = aigcRepo.aigcPagTemplate
        // The start stage is reported before the null check, so it is sent even when no template
        // is available.
        aigcRepo.reportEditStage(aigcTemplate?.aigcInitId, "start")
        containsCollection =
            aigcTemplate?.pagTemplate?.bizParams?.containsCollection ?: false

        // Without a template nothing can be displayed, so the page shows a failure toast and
        // closes the activity.
        if (aigcTemplate == null) {
            ToastUtil2.show(activity, "生成失败")
            activity?.finish()
            return
        }
        pagTemplate = aigcTemplate?.pagTemplate
        pagTemplate?.let {
            // The PAG file is built here only so that buildImageUri can later read its duration
            // and dimensions.
            pagComposition = PagTemplate.generatePagFile(it, true)
        }
        // The non-null assertion holds because the null case has already returned above.
        viewModel.setPagTemplate(aigcTemplate!!)

        val waterMarkParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.BOTTOM or Gravity.END
            rightMargin = 12.dp()
            // Lifts the watermark 68dp above the usual 12dp bottom margin; at density 2 that is 24
            // + 136 = 160 px from the bottom.
            bottomMargin = 12.dp() + 68.dp()
        }
        val waterMarkView = FansPlayerViewWaterMarkCreator.createWaterMarkView(
            binding.root.context
        )
        binding.pagViewContainer.addView(waterMarkView, waterMarkParams)

        val synthesisImagePath = aigcTemplate?.synthesisImageLocalPath
        if (aigcTemplate?.isVideo() == true) {
            binding.resultImage.visibility = View.GONE
            binding.videoView.visibility = View.VISIBLE
            binding.saveButton.text = getText(R.string.save_video)
            activity?.let {
                binding.videoView.play(
                    it,
                    MediaSource.constructSimpleMediaInfoByLocalPath(aigcTemplate!!.videoLocalPath, true)
                )
            }
        } else if (aigcTemplate?.isMultiImage() == true) {
            binding.saveButton.text = getText(R.string.save_image)
            // Only images with a non-empty local path count, so a list of three where one path is
            // empty gives two entries.
            val imgInfos = aigcTemplate?.imgInfos?.filter { it.localPath?.isNotEmpty() == true }
            // Elvis binds tighter than the comparison, so this reads (size or 0) > 1. A strip is
            // only shown with at least two usable images; otherwise the synthesised image is shown
            // alone.
            if (imgInfos?.size ?: 0 > 1) {
                binding.resultImage.setImageURI(Uri.parse(imgInfos?.get(0)?.localPath))
                initRecyclerView()
                adapter.setItems(imgInfos.orEmpty().toMutableList())
                // Seeds the selection with the first image, which scheduleTimer needs to be
                // non-null before it will report a change.
                selectedImgInfo = imgInfos?.getOrNull(0)
            } else {
                binding.resultImage.setImageURI(Uri.parse(synthesisImagePath))
            }
        } else {
            // A still image needs a synthesised path, so a null or empty path ends the page just
            // as a missing template does.
            if (synthesisImagePath == null || synthesisImagePath.isEmpty()) {
                ToastUtil2.show(activity, "生成失败")
                activity?.finish()
                return
            }
            binding.resultImage.setImageURI(Uri.parse(synthesisImagePath))
            binding.saveButton.text = getText(R.string.save_image)
        }
        updatePublishButtonLayout()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // Called once from loadContent, so only one spacing decoration is added; calling this
        // again would stack the gaps.
        binding.imageList.addItemDecoration(ItemSpacingDecoration())
        binding.imageList.layoutManager = layoutManager
        binding.imageList.adapter = adapter

        // Clicking an item shows that image at once, but the view model is told only after the
        // debounce in scheduleTimer.
        adapter.setOnItemClickListener { t, _ ->
            SpmTracker.trackClick(binding.imageList, "a2811.b63777.c336201.d382293")
            binding.resultImage.setImageURI(Uri.parse(t.localPath))
            scheduleTimer(t)
        }
        SpmTracker.trackExposure(binding.imageList, "a2811.b63777.c336201")
    }

    // Re-applies the publish button's RelativeLayout rules from containsCollection, removing the
    // opposing centring rule in each branch so the two never apply together.
    private fun updatePublishButtonLayout() {
        if (containsCollection) {
            // 当其中使用道具时，发布按钮置于界面居中位置
            binding.publishVideo.apply {
                val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
                layoutParams.topMargin = 0.dp()
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                this.layoutParams = layoutParams
            }
            binding.saveButton.visibility = View.GONE
        } else {
            // 其余情况，发布按钮水平居中
            binding.publishVideo.apply {
                val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
                layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                this.layoutParams = layoutParams
            }
            binding.saveButton.visibility = View.VISIBLE
            SpmTracker.trackExposure(binding.saveButton, "a2811.b63777.c322471.d350114")
        }
    }

    // Burns the visible watermark into the synthesised image and saves it as a new JPEG in the
    // cache. It then embeds that file's details into the nested url parameter of the
    // postPictureUrl extra and opens the result.
    private fun onPublishPhotoClick(hostActivity: Activity, v: View) {
        SpmTracker.trackClick(v, "a2811.b63777.c322472.d350116")
        // UniqueNameUtil gives each publish its own file name, so repeated taps do not overwrite
        // an earlier output.
        val outputUrl = AppCacheDirs.getCachePath() + UniqueNameUtil.generate() + ".jpg";
        // Loading, watermarking and saving the bitmap run on Dispatchers.Default; only the toast,
        // the view drawing and navigation switch to the main thread.
        lifecycleScope.launch(Dispatchers.Default) {
            val containerView =
                binding.pagViewContainer.children.first { it is LinearLayout }
            val synthesisImagePath = aigcTemplate?.synthesisImageLocalPath
            val srcBmp = ImageUtils.loadBitmap(synthesisImagePath)
            if (srcBmp == null) {
                withContext(Dispatchers.Main.immediate) {
                    ToastUtil2.show(hostActivity, resources.getString(R.string.publish_fail))
                }
                return@launch
            }
            // 绘制水印View
            val watermark = withContext(Dispatchers.Main) {
                viewModel.createScaledLayoutBitmap(containerView, srcBmp.width, srcBmp.height)
            }

            // 添加水印到图片
            val waterX = srcBmp.width - watermark.width - 12.dp()
            val waterY = srcBmp.height - watermark.height - 12.dp()

            val startAddImageWatermark = System.currentTimeMillis()
            // An alpha of 255 draws the watermark fully opaque.
            val dstBmp = ImageUtils.addWatermark(srcBmp, watermark, waterX, waterY, 255)
            ImageUtils.saveBitmap(dstBmp, outputUrl, Bitmap.CompressFormat.JPEG)
            // Reports how long the watermark and save step took, measured from
            // startAddImageWatermark.
            ImageKtUtils.reportStage(
                ImageKtUtils.Stage.VISIBLE_WATERMARK, 0,
                "AIGCFragment addImageWatermark",
                System.currentTimeMillis() - startAddImageWatermark
            )

            withContext(Dispatchers.Main.immediate) {
                val targetUrl = hostActivity.intent?.getStringExtra("postPictureUrl")
                // With no postPictureUrl extra, the image is saved but nothing is opened and
                // pendingFinish stays false.
                if (!TextUtils.isEmpty(targetUrl)) {
                    val localImgObject = JSONObject()
                    localImgObject["path"] = outputUrl
                    localImgObject["size"] = FileUtils2.fileSize(outputUrl)
                    // Width and height are read back from the saved file, so they match the JPEG
                    // the next page will receive.
                    val imgSize: IntArray = ImageUtils.getSize(outputUrl)
                    localImgObject["width"] = imgSize[0]
                    localImgObject["height"] = imgSize[1]
                    localImgObject["collectibleIds"] = ""
                    localImgObject["from"] = "AIGC_PHOTO_NORMAL"
                    val localImgObjectString = localImgObject.toJSONString()
                    targetUrl?.let { url ->
                        var uri = Uri.parse(url)
                        // Copies every query parameter into a mutable map so that only url can be
                        // replaced. The map is a HashMap, so parameter order is not kept when the
                        // query is rebuilt.
                        val queryParameters = uri.queryParameterNames.associateWithTo(HashMap()) { key ->
                            uri.getQueryParameter(key)
                        }

                        // 获取现有的 targetUrl 参数
                        val targetUrl = queryParameters["url"] as? String
                        if (targetUrl != null && targetUrl.isNotEmpty()) {
                            // 重新构建包含 targetUrl 的新查询字符串
                            val updatedTargetUrl = Uri.parse(targetUrl).buildUpon()
                                .appendQueryParameter("localImgObject", localImgObjectString)
                                .appendQueryParameter("aigcId", aigcTemplate?.aigcInitId)
                                .build()

                            queryParameters["url"] = updatedTargetUrl.toString()

                            // 创建新的 URI，包含整个查询字符串
                            val updatedUriBuilder = uri.buildUpon()
                                .clearQuery()

                            // 将更新后的查询参数添加到 URI
                            for ((key, value) in queryParameters) {
                                // Any parameter whose value was null is written back as an empty
                                // string.
                                updatedUriBuilder.appendQueryParameter(key, value as? String ?: "")
                            }

                            uri = updatedUriBuilder.build()
                            pendingFinish = true
                            PageRouteManager.gotoPage(requireActivity(), uri)
                        } else {
                            pendingFinish = true
                            // When there is no nested url parameter, the postPictureUrl extra is
                            // opened unchanged, without the image details.
                            PageRouteManager.gotoPage(requireActivity(), Uri.parse(url))
                        }
                    }
                }
            }
        }
    }

    private fun onPublishVideoClick(hostActivity: Activity, v: View) {
        SpmTracker.trackClick(v, "a2811.b63777.c322472.d350117")
        publishVideo(hostActivity)
    }

    private fun buildImageUri(targetUrl: String): Uri {
        // PAG durations are in microseconds, so two divisions by 1000 give whole seconds:
        // 5,500,000 becomes 5. With no composition the duration is 0, and width and height are
        // written as the text null.
        val duration = (pagComposition?.duration() ?: 0L) / 1000 / 1000
        return Uri.parse(targetUrl)
            .buildUpon()
            .appendQueryParameter("coverUrl", aigcTemplate?.coverUrl)
            .appendQueryParameter("synthesisImagePath", viewModel.synthesisImageUri)
            .appendQueryParameter("duration", duration.toString())
            .appendQueryParameter("width", pagComposition?.width().toString())
            .appendQueryParameter("height", pagComposition?.height().toString())
            .build()
    }

    private fun buildVideoUri(targetUrl: String): Uri {
        // Throws if the template has no video path; publishVideo calls this only when the template
        // reports isVideo.
        val videoLocalPath = aigcTemplate?.videoLocalPath!!
        val videoUtils = VideoUtils(videoLocalPath)
        return Uri.parse(targetUrl)
            .buildUpon()
            .appendQueryParameter("coverUrl", aigcTemplate?.coverUrl)
            .appendQueryParameter("synthesisImagePath", viewModel.synthesisImageUri)
            .appendQueryParameter("videoPath", videoLocalPath)
            .appendQueryParameter("duration", (videoUtils.getDuration() / 1000.0f).toInt().toString())
            .appendQueryParameter("width", videoUtils.getWidth().toString())
            .appendQueryParameter("height", videoUtils.getHeight().toString())
            .build()
            .also {
                // Releases VideoUtils only after width, height and duration have all been read
                // into the builder.
                videoUtils.release()
            }
    }

    private fun onCancelPopClick(payConfirmBottomDialog: BottomSheetDialog, v: View) {
        payConfirmBottomDialog.dismiss()
    }

    // Offers a choice between publishing as a photo and publishing as a video for non-video
    // results, in a bottom sheet with a transparent window background.
    private fun aigcBottomDialog(hostActivity: Activity) {
        val payConfirmBottomDialog = BottomSheetDialog(hostActivity, R.style.CustomBottomSheetDialogTheme)
        val contentView = LayoutInflater.from(hostActivity)
            .inflate(R.layout.aigc_popup_window, null)
        payConfirmBottomDialog.setContentView(contentView)
        payConfirmBottomDialog.window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        // After setContentView the content view's parent is the sheet container, which
        // BottomSheetBehavior.from needs. Setting STATE_EXPANDED shows the whole popup without a
        // half-open step.
        val behavior = BottomSheetBehavior.from(contentView.parent as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED

        payConfirmBottomDialog.show()
        val photoView = contentView.findViewById<View>(R.id.photo)
        // Clicks are wired only for the buttons the inflated layout actually contains.
        if (photoView != null) {
            photoView.setOnClickListener { v: View ->
                this.onPublishPhotoClick(hostActivity, v)
            }
        }
        val videoView = contentView.findViewById<View>(R.id.video)
        if (videoView != null) {
            videoView.setOnClickListener { v: View ->
                this.onPublishVideoClick(hostActivity, v)
            }
        }

        SpmTracker.trackExposure(contentView, "a2811.b63777.c322472")
        SpmTracker.trackExposure(photoView, "a2811.b63777.c322472.d350116")
        SpmTracker.trackExposure(videoView, "a2811.b63777.c322472.d350117")

        contentView.findViewById<View?>(R.id.cancel_pop)?.setOnClickListener { v: View ->
            onCancelPopClick(payConfirmBottomDialog, v)
        }
    }

    @SuppressLint("CheckResult")
    private fun publishVideo(hostActivity: Activity) {
        val permissions: Observable<Boolean> =
            PermissionHelper.requestPermissions(
                hostActivity as FragmentActivity,
                "android.permission.WRITE_EXTERNAL_STORAGE"
            )
        permissions.subscribe { aBoolean: Boolean ->
            if (aBoolean) {
                val intent = hostActivity.intent
                val targetUrl = intent?.getStringExtra("targetUrl")
                if (targetUrl == null) {
                    return@subscribe
                }
                var uri = Uri.parse(targetUrl)
                // Rebuilds the query the same way as the photo path: copy to a map, replace url,
                // clear, then append everything again, with null values becoming empty strings.
                val queryParameters = uri.queryParameterNames.associateWithTo(HashMap()) { key ->
                    uri.getQueryParameter(key)
                }

                // 获取现有的 targetUrl 参数
                val innerUrl = queryParameters["url"] as? String
                if (innerUrl != null && innerUrl.isNotEmpty()) {
                    // Video templates send the video file path and its measured duration and size;
                    // every other template sends the PAG composition's duration and size instead.
                    val updatedTargetUrl: String = if (aigcTemplate != null && aigcTemplate!!.isVideo()) {
                        buildVideoUri(innerUrl).toString()
                    } else {
                        buildImageUri(innerUrl).toString()
                    }
                    queryParameters["url"] = updatedTargetUrl

                    // 创建新的 URI，包含整个查询字符串
                    val updatedUriBuilder = uri.buildUpon()
                        .clearQuery()

                    // 将更新后的查询参数添加到 URI
                    for ((key, value) in queryParameters) {
                        updatedUriBuilder.appendQueryParameter(key, value as? String ?: "")
                    }

                    uri = updatedUriBuilder.build()
                    // Reports both the original and the rewritten URL, so the publish stage
                    // records exactly what was opened. This report is sent only when a nested url
                    // existed.
                    AIGCRepo.reportEditStage(
                        aigcTemplate?.aigcInitId,
                        "publish",
                        mapOf(
                            "targetUrl" to targetUrl,
                            "publish" to uri
                        )
                    )
                    pendingFinish = true
                    PageRouteManager.gotoPage(requireActivity(), uri)
                } else {
                    // Without a nested url parameter, the extra is opened unchanged and no publish
                    // stage is reported.
                    pendingFinish = true
                    PageRouteManager.gotoPage(requireActivity(), Uri.parse(targetUrl))
                }
            }
        }
    }

    private fun onGuideTipClick(it: View) {
        it.visibility = View.GONE
    }

    private fun onRecreateCancel(dialog: FansConfirmDialog, it: View) {
        dialog.dismiss()
    }

    // Stops any running download and reports the retry stage. With no retryUrl it pops back to
    // popToUrl, if one is set, and closes at once; otherwise it opens retryUrl and lets onStop
    // close this page.
    private fun onRecreateConfirm(retryUrl: String?, dialog: FansConfirmDialog, it: View) {
        SpmTracker.trackClick(binding.recreateButton, "a2811.b63777.c322471.d350113")
        AIGCRepo.stopDownload()
        AIGCRepo.reportEditStage(
            aigcTemplate?.aigcInitId,
            "retry",
            mapOf("targetUrl" to activity?.intent?.getStringExtra("popToUrl"), "retryUrl" to retryUrl))
        if (retryUrl == null || retryUrl.isEmpty()) {
            val popToUrl = activity?.intent?.getStringExtra("popToUrl")
            if (popToUrl != null && popToUrl.isNotEmpty()) {
                PopToNavigator.popTo(popToUrl)
            }
            activity?.finish()
        } else {
            PageRouteManager.gotoPage(requireActivity(), Uri.parse(retryUrl))
            pendingFinish = true
        }
        dialog.dismiss()
    }

    private fun onRecreateClick(it: View) {
        // retryUrl is read when the dialog is built, and the same value is passed to the confirm
        // handler.
        val retryUrl = activity?.intent?.getStringExtra("retryUrl")
        val confirmBottomDialog: FansConfirmDialog = FansDialog.Builder(
            FansConfirmDialog::class.java,
            activity
        ).setTag("AIGCFragment")
            .setPageName("AIGCFragment")
            .build() as FansConfirmDialog
        confirmBottomDialog.setTitle(R.string.confirm_recreate)
            .setMessage(binding.root.context.getString(R.string.confirm_recreate_content))
            .setNegativeText(R.string.cancel)
            .setPositiveText(R.string.ok)
            .setNegativeListener { v ->
                onRecreateCancel(confirmBottomDialog, v)
            }.setPositiveListener { v ->
                onRecreateConfirm(retryUrl, confirmBottomDialog, v)
            }.show()
    }

    private fun onSaveClick(it: View) {
        SpmTracker.trackClick(binding.saveButton, "a2811.b63777.c322471.d350114")
        // A missing contentId extra is passed to the view model as an empty string.
        val contentId = activity?.intent?.getStringExtra("contentId") ?: ""
        // The container's first LinearLayout child is the view the view model saves; first throws
        // if there is none.
        binding.pagViewContainer.children.first { it is LinearLayout }.also {
            if (aigcTemplate?.isVideo() == true) {
                viewModel.saveVideo(activity, it, contentId)
            } else {
                viewModel.saveImage(activity, it, contentId)
            }
        }
    }

    private fun onPublishClick(it: View) {
        SpmTracker.trackClick(binding.publishButton, "a2811.b63777.c322471.d350115")
        // Video results publish straight away; images first ask whether to publish as a photo or
        // as a video.
        if (aigcTemplate?.isVideo() == true) {
            publishVideo(requireActivity())
        } else {
            aigcBottomDialog(requireActivity())
        }

    }

    private fun onMyCreateClick(it: View) {
        SpmTracker.trackClick(binding.myCreate, "a2811.b63777.c322469.d350111")
        // Without a uid nothing is opened. Otherwise the user page is opened either through
        // H5OnlineManager, when it is enabled, or through a deep link whose url parameter is the
        // encoded page path.
        val domainId = SignedInUser.getUid()
        if (domainId != null) {
            val transOpenParam =
                Uri.encode("/www/user_index.html?targetUid=$domainId&__webview_options__=transparentTitle%3Dalways%26hidesTitleBar%3Dtrue")
            val url: String = if (H5OnlineManager.isEnabled) {
                H5OnlineManager
                    .toBeldanexWebUrl("/user_index.html?targetUid=$domainId&__webview_options__=transparentTitle%3Dalways%26hidesTitleBar%3Dtrue")

            } else {
                "beldanex://web/?appid=68687967&url=$transOpenParam"
            }
            PageRouteManager.gotoPage(
                requireActivity(),
                Uri.parse(url)
            )
        }
    }

    // Stops the download, pops back to popToUrl if one is set, and closes the activity at once;
    // unlike the system back path, it reports no back stage.
    private fun onBackClick(it: View) {
        AIGCRepo.stopDownload()
        val popToUrl = activity?.intent?.getStringExtra("popToUrl")
        if (popToUrl != null && popToUrl.isNotEmpty()) {
            PopToNavigator.popTo(popToUrl)
        }
        activity?.finish()
    }

    private fun isImageToImageScene(): Boolean {
        val sceneCode = activity?.intent?.getStringExtra("sceneCode")
        // Comparing the constant first makes a missing sceneCode simply return false.
        return "IMAGE_TO_IMAGE" == sceneCode
    }

    // Debounces image selection: each call cancels the pending job, so after rapid taps on B then
    // C only C reaches the view model, 500 ms after its tap. Tapping the image that is already
    // selected does nothing.
    private fun scheduleTimer(item: ImgInfo) {
        scheduleJob?.cancel()
        scheduleJob = lifecycleScope.launch(Dispatchers.Default) {
            if (selectedImgInfo != null && selectedImgInfo?.localPath != item.localPath) {
                // The selection is updated before the delay, so a cancelled job still leaves its
                // item selected even though it was never reported.
                selectedImgInfo = item
                delay(500)
                viewModel.updateSelectedImage(aigcTemplate?.contentId, selectedImgInfo)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binding must come first because initViews and loadContent both read from it.
        binding = FragmentAigcBinding.bind(view)
        initViews()
        loadContent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_aigc
    }

    override fun getPageSpmId(): String {
        return "a2811.b63777"
    }

    // Only the system back path reports the back stage before the base class handles it.
    override fun onBackPressed(): Boolean {
        AIGCRepo.reportEditStage(aigcTemplate?.aigcInitId, "back");
        return super.onBackPressed()
    }

    override fun isTrackPage(): Boolean {
        return true
    }

    override fun onStop() {
        super.onStop()
        // Finishing in onStop rather than when navigating keeps this page on screen until the
        // newly opened page has covered it.
        if (pendingFinish) {
            activity?.finish()
        }
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Adds an 8dp gap to the right of every item, including the last one.
            outRect.right = 8.dp()
        }
    }

    companion object
}
