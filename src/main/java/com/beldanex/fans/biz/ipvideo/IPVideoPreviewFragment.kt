package com.beldanex.fans.biz.ipvideo

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.R
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.PermissionHelper
import com.beldanex.fans.biz.commonerror.ErrorType
import com.beldanex.fans.biz.mediadetail.FansPlayerManager
import com.beldanex.fans.foundation.album.matisse.MimeType
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.DimenUtil as DensityUtil
import com.beldanex.fans.util.trackEvent
import com.bumptech.glide.Glide
import compress.CompressCallback
import databinding.IpVideoPreviewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import picker.AlbumPicker
import picker.AlbumPickerActivity
import player.PlayerListener
import com.beldanex.fans.foundation.logger.SpmTracker
import kotlin.math.roundToInt

class IPVideoPreviewFragment : FansUTFragment(){

    /**
     * Pending timer that reveals the loading view; only this fragment replaces it, and
     * startVideoLoading cancels the previous job first, so at most one timer runs at a time.
     */
    var loadingJob: Job? = null
        private set

    /**
     * Set once the user has moved on to the next page, so that onStop finishes the hosting
     * activity instead of leaving the preview behind it.
     */
    private var finishOnStop = false

    /**
     * The processing dialog last shown, if any; it receives progress updates and is dismissed when
     * the stage becomes BEFORE or AFTER.
     */
    private var processDialog: FullScreenIPVideoProcessDialog? = null

    private lateinit var binding: IpVideoPreviewBinding
    /**
     * Scoped to this fragment through ViewModelProvider, so the observers below always attach to
     * the same LiveData instances for this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(IPVideoPreviewViewModel::class.java)
    }

    /**
     * Receives the picker's result; only a result code of 1021 is handled, and only the first
     * selected path goes to selectAsset, matching the picker's limit of one item.
     */
    private val assetLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == 1021) {
                val mSelected: ArrayList<String>? =
                    result.data?.getStringArrayListExtra("extra_result_selection_path")
                mSelected?.let {
                    if (it.isNotEmpty()){
                        viewModel.selectAsset(it[0])
                    }
                }
            }

        }

    /**
     * Built on first access, which happens in the media observer after binding is set;
     * initPlayerManager reads binding.playerView, so touching this before onViewInflated would
     * fail.
     */
    private val playerManager by lazy {
        initPlayerManager()
    }

    private fun onBackClicked(v: View) {
        onBackPressed()
    }

    private fun onDiscardCancelled(fansConfirmDialog: FansConfirmDialog, v: View) {
        fansConfirmDialog.dismiss()
    }

    /**
     * Opens the picker and resets the view model from the same click; the picker opens only after
     * the permission result arrives, so reset has usually run by then.
     */
    private fun onDiscardConfirmed(fansConfirmDialog: FansConfirmDialog, v: View) {
        chooseAsset()
        viewModel.reset()
        fansConfirmDialog.dismiss()
    }

    @SuppressLint("CheckResult")
    fun chooseAsset() {
        activity?.let { activity ->
            PermissionHelper.requestPermissions(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .subscribe { granted ->
                    if (granted) {
                        val create = AlbumPicker.from(activity)
                            .choose(MimeType.ofImageAndVideo(), true)
                            .theme(R.style.Matisse_Dracula)
                            .thumbnailSize(DensityUtil.dpToPx(activity, 100.0f))
                            .countable(false)
                            .maxSelectable(1)
                            .capture(false)
                            .compress(CompressCallback())
                            .videoDuration(15)
                        // A non-empty remote config value is parsed as an integer and overrides
                        // the picker's maximum video length; an empty or missing value leaves the
                        // picker default in place.
                        val maxCount = ConfigUtil.getString("select_video_max_length", "")
                        if (!maxCount.isNullOrEmpty()) {
                            create.maxVideoLength(maxCount.toInt())
                        }
                        val intent = create
                            .createIntent()
                        assetLauncher.launch(intent)
                    }
                }

        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        // Binding comes first because every observer and the lazy player read views through it.
        binding = IpVideoPreviewBinding.bind(view)
        binding.backButton.setOnClickListener(::onBackClicked)
        activity?.let {
            // Reads the launching intent's data into the view model before the observers are
            // attached.
            viewModel.parseH5Data(it.intent)
        }
        // Each new media resets the progress bar, shows the cover unless hidden, points the player
        // at the new URL and restarts the loading timer.
        viewModel.mediaData.observe(this) { media ->
            binding.progressBar.progress = 0
            if (!media.isCoverHidden()) {
                binding.coverImage.visibility = View.VISIBLE
                Glide.with(binding.coverImage.context)
                    .load(media.getCoverUrl())
                    .into(binding.coverImage)
            }
            // Autoplay is on, so when the top activity of the stack is not IPVideoPreviewActivity
            // the player is paused right after the URL is set.
            val activity = ActivityStackManager.getInstance().getTopActivity()
            playerManager.setVideoUrl(media.getVideoUrl())
            startVideoLoading()
            if (activity !is IPVideoPreviewActivity) {
                playerManager.pause()
            }

            // Duration is in milliseconds and rounded to whole seconds, e.g. 14600 ms gives 14.6
            // and then 15; this runs only if the stage is already AFTER when the media arrives,
            // and the stage observer writes the same text when AFTER is reached later.
            if (viewModel.stage.value == ProcessStage.AFTER) {
                binding.tipText.text = "${(media.getDuration() / 1000.0f).roundToInt()}秒·把创意视频铸造为藏品"
            }
        }
        // Each stage rebinds the action button's click listener, so the button always does what
        // the current stage allows.
        viewModel.stage.observe(this) { stage ->
            when (stage) {
                ProcessStage.BEFORE -> {
                    binding.tipText.text = "添加1段素材合成趣味视频"
                    binding.actionButton.text = "添加素材"
                    binding.actionButton.setOnClickListener {
                        SpmTracker.trackClick(binding.actionButton, "a2811.b64104.c323356.d352286")
                        chooseAsset()
                    }
                    processDialog?.dismiss()
                    SpmTracker.trackExposure(binding.tipText, "a2811.b64104.c323356")
                    SpmTracker.trackExposure(binding.actionButton, "a2811.b64104.c323356.d352286")
                }
                ProcessStage.PROCESSING -> {
                    // Playback stops while processing, and the ON_RESUME handler leaves it paused
                    // during this stage.
                    showProcessingDialog()
                    playerManager.pause()
                }

                ProcessStage.AFTER -> {
                    binding.tipText.text = viewModel.mediaData.value?.let { media ->
                        "${(media.getDuration() / 1000.0f).roundToInt()}秒·把创意视频铸造为藏品"
                    } ?: "秒·把创意视频铸造为藏品"
                    binding.actionButton.text = "下一步"
                    binding.actionButton.setOnClickListener {
                        SpmTracker.trackClick(binding.actionButton, "a2811.b64104.c323357.d352287")
                        PageRouteManager.gotoPage(activity ?: return@setOnClickListener, viewModel.buildTargetUri())
                        // The flag lets onStop close this activity once the next page covers it,
                        // and the picker activity is finished so it does not stay in the stack.
                        finishOnStop = true
                        ActivityStackManager.getInstance().finishActivity(AlbumPickerActivity::class.java, false)
                    }
                    SpmTracker.trackExposure(binding.tipText, "a2811.b64104.c323357")
                    SpmTracker.trackExposure(binding.actionButton, "a2811.b64104.c323357.d352287")
                    processDialog?.dismiss()
                }

                else -> {}
            }

        }
        // Forwards progress to the dialog; nothing happens when no dialog has been created.
        viewModel.progress.observe(this) {
            processDialog?.updateProgress(it)
        }

    }

    /**
     * Shows the loading view only if playback has not become ready within two seconds;
     * showPlayingUi and onError cancel the job first. The job runs in lifecycleScope, so it ends
     * with the fragment.
     */
    fun startVideoLoading() {
        loadingJob?.cancel()
        loadingJob = lifecycleScope.launch(Dispatchers.Main) {
            delay(2000)
            if (isActive) {
                binding.loadingView.visibility = View.VISIBLE
            }
        }
    }

    fun initPlayerManager(): FansPlayerManager {
        // Falls back to the top activity of the stack when the fragment has no activity.
        val playerManager = FansPlayerManager.Builder().activity(activity ?: ActivityStackManager.getInstance().getTopActivity())
            .playerView(binding.playerView)
            .autoPlay(true)
            .build()
        playerManager.setPlayerListener(object : PlayerListener {
            override fun onStart() {
            }

            override fun onPause() {
            }

            override fun onSeek() {

            }

            override fun onComplete() {
            }

            // Position and duration from the player are narrowed to Int and mapped straight onto
            // the progress bar.
            override fun onProgress(progress: Long, duration: Long) {
                binding.progressBar.progress = progress.toInt()
                binding.progressBar.max = duration.toInt()
            }

            override fun onPrepared() {
                // The cover and loading view are removed half a second after preparation, so the
                // cover stays until the first frames can show.
                binding.coverImage.postDelayed({ showPlayingUi() }, 500)
            }

            private fun showPlayingUi() {
                loadingJob?.cancel()
                binding.loadingView.visibility = View.GONE
                binding.errorView.visible(View.GONE)
                binding.coverImage.visibility = View.GONE
            }

            // Logs the error, then updates views inside lifecycleScope, which runs on the main
            // thread and is cancelled once the lifecycle is destroyed.
            override fun onError(errCode: Int, errMsg: String?) {
                "IPVideo".trackEvent(
                    mapOf(
                        "stage" to "playVideoError",
                        "errCode" to errCode.toString(),
                        "errMsg" to errMsg.toString()
                    )
                )
                lifecycleScope.launch {
                    loadingJob?.cancel()
                    binding.loadingView.visibility = View.GONE
                    binding.errorView.showButton(true)
                    binding.errorView.setStyle(ErrorType.Style.LOAD_FAILED)
                    binding.errorView.visible(View.VISIBLE)
                    // Retry restarts the two-second loading timer before asking the view model to
                    // replay, so a slow retry still shows the loading view.
                    binding.errorView.setButtonClickListener {
                        startVideoLoading()
                        viewModel.loadPlayerSource(playerManager)
                        binding.errorView.visibility = View.GONE
                    }
                }
            }

        })
        // Registered when the player is first created; an observer added late is brought up to the
        // lifecycle's current state, so a fragment that is already resumed triggers resume at
        // once.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // 合成过程不干预
                        if (viewModel.stage.value != ProcessStage.PROCESSING) {
                            playerManager.resume()
                        }
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        playerManager.pause()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        // Stop comes before release so playback ends before the player's resources
                        // are freed.
                        playerManager.stop()
                        playerManager.release()
                    }

                    else -> {}
                }
            }
        })
        return playerManager
    }

    fun showExitConfirmDialog() {
        // Nothing is shown when the fragment is not attached to an activity.
        activity?.let { activity ->
            val fansConfirmDialog = FansDialog.Builder(FansConfirmDialog::class.java, activity)
                .build() as FansConfirmDialog
            fansConfirmDialog.setCancelOnTouchOutside(true)
                .setContent("返回后趣味视频将不会保留")
                .setNegativeText(R.string.cancel)
                .setPositiveText("确定")
                .setNegativeClickListener { v -> onDiscardCancelled(fansConfirmDialog, v) }
                .setPositiveClickListener { v -> onDiscardConfirmed(fansConfirmDialog, v) }
                .showDialog()
        }
    }

    fun showProcessingDialog() {
        // A new dialog is built on each call and replaces the stored reference; it cannot be
        // cancelled by the user and closes only when the stage changes.
        processDialog = FansDialog.Builder(
            FullScreenIPVideoProcessDialog::class.java,
            binding.root.context
        ).build() as FullScreenIPVideoProcessDialog
        processDialog?.setCancelable(false)
        processDialog?.showDialog()
    }

    /**
     * Back is always consumed; in the AFTER stage the user must confirm before the result is
     * discarded, otherwise the activity just finishes.
     */
    override fun onBackPressed(): Boolean {
        if (viewModel.stage.value == ProcessStage.AFTER) {
            showExitConfirmDialog()
        } else {
            activity?.let {
                it.finish()
            }
        }
        return true
    }

    override fun onStop() {
        super.onStop()
        // Finishing here rather than right after openPage keeps this activity on screen until the
        // next page has covered it.
        if (finishOnStop) {
            activity?.let {
                it.finish()
            }
        }
    }

    override fun isTrackPage() = true

    override fun getPageSpmId(): String {
        return "a2811.b64104"
    }

    override fun getLayoutId()=R.layout.ip_video_preview
    }
