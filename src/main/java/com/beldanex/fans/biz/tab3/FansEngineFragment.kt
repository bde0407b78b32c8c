/*
 * Hosts a Unity-driven gallery scene and connects it to the native overlay
 * (GalleryMainCoverLayout), the decoration bottom sheet and the MetaGalleryDecorator.
 * onViewInflated reads the gallery and preview ids from the intent, wires the cover view's menu
 * and mode listeners, then calls initUnityLayout, which first creates the lazily built player and
 * attaches it to the container. Native-to-engine calls go through invokeEngineScript, and
 * engine-to-native calls come back through the modules from buildScriptHandlers. Those engine
 * replies mostly switch mainCoverView.mode, which the mode listener echoes to the engine as
 * "UIMode". galleryStore holds the gallery and its snapshot and is shared by the decorator,
 * backpack helper and resource handler.
 */
package com.beldanex.fans.biz.tab3

import account.AccountHolder
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import binding.FragmentFansEngineBinding
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.biz.tab3.arrange.CollectiblePickerActivity
import com.beldanex.fans.engine.UxrUnityPlayerController
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.util.logD
import com.beldanex.fans.util.logError
import com.beldanex.kui.DensityUtils as DensityUtil
import com.beldanex.kui.LoadingDialog
import com.beldanex.kui.Sheet
import com.beldanex.siref.Module
import com.mpaas.mas.adapter.api.MPLogger
import kotlinx.coroutines.launch
import preview.PreviewState
import com.beldanex.fans.foundation.logger.SpmTracker

class FansEngineFragment : FansUTFragment() {
    /**
     * Set in onViewInflated from the view binding; initUnityLayout attaches the player to it only
     * when it is non-null.
     */
    private var unityContainer: FrameLayout? = null
    /**
     * The frame above the engine view; the sheet's slide moves it up, and popups go into it.
     */
    var topContainer: FrameLayout? = null
    /**
     * Room name passed to the player controller when it is created lazily.
     */
    private val galleryRoomName = "GALLERY_ROOM"
    /**
     * Read from the launching or new intent, with a missing extra becoming "". It is also captured
     * by the player controller at its first access, so it must be assigned before initUnityLayout
     * runs; a new intent hands the new id to the controller.
     */
    internal var galleryId: String = ""
    /**
     * Shared gallery state. The decorator, backpack helper, resource handler and scene JSON
     * supplier all read the same instance.
     */
    val galleryStore: DataProvider = DataProvider()
    internal var ready = false
    /**
     * Set when a rollback reloads the gallery; onSceneReady skips the positive place-status update
     * while it is true.
     */
    internal var loadPending = false
    /**
     * Holds the creation time until the first onSceneReady, then becomes 0. Example: created at
     * 1000 ms and ready at 4000 ms reports 3000 ms. The zero also stops origUrl from being sent
     * and stops later capacity fetches.
     */
    internal var sceneStartTime = System.currentTimeMillis()

    // Mode values: 0 normal, 2 modify, 3 preview
    lateinit var mainCoverView: GalleryMainCoverLayout

    /**
     * Built on first use, which needs an attached context, and handed callback objects that refer
     * back to this fragment. The sheet and backpack helper depend on it lazily as well.
     */
    val metaGalleryDecorator: MetaGalleryDecorator by lazy {
        val decorator = MetaGalleryDecorator(requireContext(), galleryStore).apply {
            initialize()
            setLuaInvocation(GalleryNativeSpaceCallback(this@FansEngineFragment))
            setLuaOrnamentInvocation(GalleryModeCallback(this@FansEngineFragment))
            setOpenSheetBeginDecorating(GalleryShowSheetAction(this, this@FansEngineFragment))
            setOpenSheetHalfToFull(GalleryHalfToFullAction(this@FansEngineFragment))
            setIntroduceEdit(IntroduceClickHandler(this@FansEngineFragment, this))
            setCheckApprovalStatusFun(GalleryLoadAction(this@FansEngineFragment))
        }
        return@lazy decorator
    }
    /**
     * Only one loading dialog exists at a time; showLoadingDialog returns early while this is
     * non-null.
     */
    var dialog: LoadingDialog? = null

    /**
     * Handles overlay menu taps by type string; unknown types are ignored.
     */
    val menuClickHandler: (String) -> Unit = handler@{ menuType: String ->
        when (menuType) {
            "mnDecorate" -> {
                sheet.show()
                metaGalleryDecorator.onSheetShown()
                // Snapshot taken when decorating starts, so the "btnCancelDecorate" confirm path
                // can restore the gallery to this state.
                galleryStore.saveSnapshot()
                mainCoverView.mode = 2
            }

            "btnOrientation" -> {
                // Toggles orientation: a portrait activity is switched to landscape and any other
                // to portrait. Nothing happens when detached.
                activity?.let { act ->
                    ScreenUtils.isPortrait(act).apply {
                        act.requestedOrientation = if (this) {
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                }
            }

            "mnDisplay" -> {
                //陈列手办
                val sceneItems = arrayListOf<CollectibleItem>()
                // Collects only items that carry a collectible. With no gallery the picker opens
                // with an empty list.
                galleryStore.gallery?.getItems()?.forEach { item ->
                    item.getCollectible()?.let {
                        sceneItems.add(it)
                    }
                }
                CollectiblePickerActivity.start(
                    requireContext(),
                    sceneItems,
                    MainCoverArrangeCallback(this@FansEngineFragment)
                )
            }

            "btnCancelDecorate" -> {
                // Shows a confirmation first; nothing is rolled back when the user cancels.
                SpmTracker.trackClick(view, "a2811.b57393")
                val dialog = FansDialog
                    .Builder(FansConfirmDialog::class.java, requireContext())
                    .setPageName("FansEngineActivity").setTag("FansEngineActivity").setCancelable(true)
                    .build() as FansConfirmDialog
                dialog.setTitleText(getString(R.string.gallery_roll_back_title))
                    .setContentText(getString(R.string.gallery_roll_back_content))
                    .setCancelText(R.string.gallery_roll_back_continue).setConfirmText(R.string.gallery_roll_back_sure)
                    .setCancelListener {
                        dialog.dismiss()
                    }
                    .setConfirmListener {
                        dialog.dismiss()

                        // Rollback order: leave edit mode, close the sheet, restore the snapshot,
                        // notify the decorator, then resend the whole gallery to the engine as
                        // "OnLoadGallery" so the scene matches the restored state.
                        mainCoverView.mode = 0
                        if (sheet.isShowing) {
                            sheet.close()
                        }
                        showLoadingDialog(requireContext(), false)
                        // An exception from restoreSnapshot is absorbed here, and the remaining
                        // steps still run with whatever state the store holds.
                        kotlin
                            .runCatching {
                                galleryStore.restoreSnapshot()
                            }
                        metaGalleryDecorator.onRollback()
                        loadPending = true
                        galleryStore.gallery?.let {
                            invokeEngineScript(
                                "NativeMessageManager",
                                "OnLoadGallery",
                                Utils.GalleryConverter.toJson(it).toJSONString()
                            )
                        }
                        dismissDialog()
                    }.showDialog()
            }

            "btnSaveDecorate" -> {
                //保存装修
                SpmTracker.trackClick(view, "a2811.b57393")
                // Runs in the view lifecycle's scope, so the save coroutine is cancelled with the
                // lifecycle; uncaught errors go to the CoroutineErrorHandler context.
                lifecycleScope.launch(CoroutineErrorHandler(this@FansEngineFragment)) {
                    SaveDecorationCoroutine(this@FansEngineFragment)(this)
                }
            }

            "btnPullDecorateSheet" -> {//拉起装修弹窗
                // Shows the sheet again without taking a new snapshot, unlike "mnDecorate".
                SpmTracker.trackViewClick(view, "a2811.b52311.c307894.d318441")
                sheet.show()
                metaGalleryDecorator.onSheetShown()
            }

            else -> {}
        }
        Unit
    }
    private val sheetListener: SheetListener by lazy {
        SheetListener(this)
    }
    private val uiScriptHandler: UiScriptInvocationHandler by lazy {
        UiScriptInvocationHandler(this)
    }
    private val rpcConverter: RpcConverter by lazy {
        RpcConverter(this)
    }
    /**
     * Needs mainCoverView, so it must not be touched before onViewInflated assigns it. Creating it
     * also registers the sheet with the cover view.
     */
    private val sheet: Sheet by lazy {
        Sheet(requireContext()).apply {
            initSheet(requireActivity(), null)
            setContentView(metaGalleryDecorator.getTabView())
            listener = sheetListener
            mainCoverView.setDecorateSheet(this)
        }
    }
    /** The decorating sheet, for the fragment's helpers. */
    val peekSheet: Sheet
        get() = sheet

    /**
     * Created on first capacity fetch, which onSceneReady only triggers on the first ready event.
     */
    private val backPackHelper: BackPackJsApiHelper by lazy {
        BackPackJsApiHelper(
            requireActivity(),
            galleryStore,
            metaGalleryDecorator,
            BackPackCapacityCallback(this)
        )
    }

    /**
     * Called when the engine reports the scene loaded. Exposure tracking, cover data and the
     * one-time load-time report run even when detached; the UI work after the isDetached check
     * does not.
     */
    internal fun onSceneReady() {
        SpmTracker.trackExpose(this, "a2811.b52311.c125311.d259918")
        SpmTracker.trackExpose(this, "a2811.b57417.c307887.d318428")
        trackGalleryId()
        galleryStore.gallery?.let { mainCoverView.setData(it) }

        // True only on the first call after creation, because the block below resets
        // sceneStartTime to 0.
        val hadStart = sceneStartTime > 0
        if (hadStart) {
            LoadTimeReporter.report(System.currentTimeMillis() - sceneStartTime)
            sceneStartTime = 0
        }

        logD("UnityEngineTag", "onSceneReady")

        if (isDetached) {
            return
        }

        // Dismisses the loading dialog, then asks the engine for the place status with an empty
        // JSON object; the reply arrives as "GetPlaceStatus" in buildScriptHandlers.
        runOnUiThread {
            dismissDialog()
            // Pushes a positive place status directly only when ready is set and no rollback
            // reload is pending.
            if (ready && !loadPending) {
                metaGalleryDecorator.updatePlaceStatus(true, "")
            }
            invokeEngineScript("NativeMessageManager", "GetPlaceStatus", JSONObject().toString())
        }
        if (hadStart) {
            // Capacity is fetched once per fragment, and a failure there does not affect the
            // scene.
            runCatching {
                backPackHelper.fetchCapacity()
            }
        }
    }

    /**
     * Forces portrait and logs an event if needed, then attaches the player. The first call here
     * creates the player, so galleryId must already be set.
     */
    private fun initUnityLayout() {

        if (!ScreenUtils.isPortrait(activity)) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            MPLogger.event("uxr.initLaunchScreen.setPortrait")
        }
        unityContainer?.let {
            unityPlayer.attachTo(it)
        }

        SpmTracker.trackExpose(this, "a2811.b52311.c125311")
        SpmTracker.trackExpose(this, "a2811.b52311.c125311.d259890")
        SpmTracker.trackExpose(this, "a2811.b57417")
        SpmTracker.trackExpose(this, "a2811.b57417.c307887")
        SpmTracker.trackExpose(this, "a2811.b57417.c307887.d318433")
    }

    /**
     * Asks the scene's scripts for a value (their answer is {"value": ...}). The v3 session carries
     * messages one way only, so no answer comes back here and the caller gets null.
     */
    fun invokeLuaInvocation(type: String, method: String): JSONObject? {
        invokeEngineScript(type, method, JSONObject().toString())
        return null
    }

    /**
     * Returns null and drops the runnable when the fragment has no activity.
     */
    fun runOnUiThread(runnable: Runnable?) = getHostActivity()?.runOnUiThread(runnable)

    /**
     * Single path for native-to-engine calls. It drops and logs the call when the activity is
     * missing or finishing, so messages during teardown are never delivered.
     */
    fun invokeEngineScript(type: String, method: String, data: String) {
        val activity = getHostActivity()
        if (activity == null || activity.isFinishing) {
            logError(
                "UnityEngineTag",
                "FansEngineFragment ignore InvokeEngineScript $type, $method, $data"
            )
            return
        }
        unityPlayer.getScriptBridge().invokeScript(type, method, data)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setOrientationLandscape(isLandscape: Boolean) {
        activity?.let {
            logD("UnityEngineTag", "setOrientationLandscape: $isLandscape")
            if (isLandscape) {
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                it.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Picks one of two exposure codes by whether the gallery owner's uid equals the session user
     * id. A missing gallery or owner yields null, which differs from any non-null user id.
     */
    private fun trackGalleryId() {
        SpmTracker.trackExposeWithParams(
            this,
            if (galleryStore.gallery?.getOwner()?.uid == AccountHolder.getUserId())
                "a2811.b52311.c125310" else "a2811.b52311.c125619", mapOf("gallery_id" to galleryId)
        )
    }

    /**
     * A repeated call is a no-op until dismissDialog clears the field. transparent only lowers the
     * dim to 0.18.
     */
    internal fun showLoadingDialog(context: Context, transparent: Boolean = false) {
        if (dialog != null) return
        dialog = LoadingDialog(context).apply {
            if (transparent) {
                setDimAmount(0.18f)
            }
            build()?.show()
        }
    }

    /**
     * Created once, at first access, with the current galleryId. It registers the script modules
     * and the resource, space-detail, state and UI callbacks, which all point back to this
     * fragment.
     */
    private val unityPlayer: UxrUnityPlayerController by lazy {
        UxrUnityPlayerController(
            requireActivity(),
            galleryRoomName,
            galleryId
        ).apply {
            setExtraPairs(
                buildScriptHandlers()
            )
            setResourceLoader(
                UxrReleaseSceneAction(
                    this@FansEngineFragment
                )
            )
            setSpaceDetailListener(
                UxrMessageForwarder(
                    this@FansEngineFragment
                )
            )
            setStateListener(
                UxrStateObserver(
                    this@FansEngineFragment
                )
            )
            setUiInterceptor(
                UxrQuitClickHandler(
                    this@FansEngineFragment
                )
            )
        }
    }

    /**
     * Returns activity unchanged and only logs when it is null, so callers still need their own
     * null check.
     */
    /** Starts the space again for the current gallery and preview. */
    fun openEngineView(context: Context) = FansEngineActivity.start(context, galleryId, PreviewState.previewId)

    private fun getHostActivity() = activity.also {
        if (it == null) {
            logError("UnityEngineTag", "Fragment not attached to an activity.")
        }
    }

    /**
     * The player's resource step, run before each scene start: it drops what the previous scene
     * held (on the first start there is no gallery yet, and nothing to release).
     */
    internal fun releaseScene() {
        Utils.clearScene(unityPlayer.getSceneKey())
        GalleryCache.clear()
        galleryStore.gallery?.release()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_fans_engine
    }

    override fun onViewInflated(view: View?, savedInstanceState: Bundle?) {
        // contentView must be inflated before this runs; the binding only locates the container
        // view.
        val binding = FragmentFansEngineBinding.bind(mContentView)
        unityContainer = binding.unityContainer
        topContainer = binding.topContainer
        ImmersiveConfig.let {
            it.setStatusBarImmersive(false)
            it.setNavigationBarImmersive(false)
        }
        //默认竖屏
        logD("UnityEngineTag", "orientation isLandscape: ${ScreenUtils.isLandscape(context)}")
        logD("UnityEngineTag", "FansEngineFragment onViewInflated")
        // Forces portrait before the player attaches; initUnityLayout repeats the check and also
        // logs it.
        setOrientationLandscape(false)
        activity?.let { activity ->
            galleryId = activity.intent.getStringExtra("galleryId") ?: ""
            PreviewState.previewId = activity.intent.getStringExtra("previewId") ?: ""
        }
        mainCoverView = mContentView.findViewById(R.id.main_layout_fun)
        mainCoverView.setMenuClickListener(menuClickHandler)
        mainCoverView.setPopupContainer(binding.topContainer)
        // Maps cover modes to engine strings: 2 to "modify", 3 to "preview", and any other value
        // to "normal".
        mainCoverView.setOnModeChangeListener { mode: Int ->
            invokeEngineScript(
                "NativeMessageManager", "UIMode",
                when (mode) {
                    2 -> "modify"
                    3 -> "preview"
                    else -> "normal"
                }
            )
        }
        initUnityLayout()

        // Registered on FansEngineActivity rather than an instance, so onDestroy must clear it.
        // Otherwise a later intent would call into this destroyed fragment.
        FansEngineActivity.setIntentListener { intent ->
            logD("UnityEngineTag", "FansEngineFragment onNewIntent")
            galleryId = intent?.getStringExtra("galleryId") ?: ""
            unityPlayer.bizId = galleryId
            PreviewState.previewId = intent?.getStringExtra("previewId") ?: ""
            getHostActivity()?.setIntent(intent)
            initUnityLayout()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Touches the lazy player, so a configuration change before initUnityLayout would create
        // it here.
        unityPlayer.onConfigurationChanged(newConfig)
    }

    override fun getPageSpmId(): String = "a2811.b52311"

    override fun isTrackPage(): Boolean = true

    override fun onDestroy() {
        super.onDestroy()
        logD("UnityEngineTag", "FansEngineFragment onDestroy")
        FansEngineActivity.setIntentListener(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Relies on mainCoverView being assigned, which happens in onViewInflated.
        mainCoverView.onContainerSaveInstanceState()
    }

    internal fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Builds the named modules the player registers through setExtraPairs. "GalleryScene" bundles
     * four callbacks: the scene JSON supplier, pedestal proximity, place status and an
     * engine-method dispatcher.
     */
    private fun buildScriptHandlers(): List<Pair<String, Module>> {
        val sceneManagerScriptHandler = SceneManagerScriptHandler(
            {
                // Supplies the gallery as JSON, or an empty object when none is loaded. origUrl is
                // added only while sceneStartTime is still non-zero, that is, before the first
                // onSceneReady.
                if (galleryStore.gallery != null) {
                    val json = Utils.GalleryConverter.toJson(galleryStore.gallery!!)
                    if (sceneStartTime > 0) {
                        json.put("origUrl", galleryStore.gallery!!.origUrl)
                    }
                    json
                } else {
                    JSONObject()
                }
            },
            { isNear: Boolean, pedestalId: String? ->
                runOnUiThread {
                    // Proximity events are forwarded to the cover view on the UI thread; isNear
                    // false ignores pedestalId.
                    if (isNear) {
                        mainCoverView.nearPedestal(pedestalId)
                    } else {
                        mainCoverView.leavePedestal()
                    }
                }
            },
            { status: Boolean, data: String? ->
                runOnUiThread {
                    // Applied only in preview mode (3) while ready is false. In other states the
                    // status update is dropped.
                    if (mainCoverView.mode == 3 && !ready) {
                        dismissDialog()
                        metaGalleryDecorator.updatePlaceStatus(status, data)
                    }
                }
            },
            { method: String, data: String? ->
                runOnUiThread {
                    logD(
                        "tab3_ornament",
                        "From unity -- $method  mode: ${mainCoverView.mode} data:$data"
                    )
                    // Engine method names drive the cover mode. Delete, cancel and placement go to
                    // preview (3) with the sheet shown at 80dp, edit-related replies go to modify
                    // (2), and "QuitEditor" returns to normal (0).
                    when (method) {
                        "GetPlaceStatus" -> {
                            metaGalleryDecorator.onGetPlaceStatus(data)
                        }

                        "DeleteOrnament" -> {
                            sheet.resetTopContent()
                            // The sheet is reopened only if hidden; "PlacementDone" below calls
                            // show unconditionally.
                            if (!sheet.isShowing) {
                                sheet.show(DensityUtil.dp2px(80))
                            }
                            mainCoverView.mode = 3
                            metaGalleryDecorator.onDeleteOrnament(data)
                            metaGalleryDecorator.onSheetShown()
                        }

                        "PlacementDone" -> {
                            metaGalleryDecorator.onPlacementDone(data)
                            mainCoverView.mode = 3
                            sheet.resetTopContent()
                            sheet.show(DensityUtil.dp2px(80))
                            metaGalleryDecorator.onSheetShown()
                        }

                        "AddOrnamentStatus" -> {
                            // Expects JSON such as {"status":1,"isAdd":true}. Status 1 is success,
                            // and isAdd picks add over update; only the add path closes the sheet.
                            // Malformed data throws inside runCatching and is ignored.
                            runCatching {
                                val json = JSON.parseObject(data)
                                val status = json.getIntValue("status")
                                val isAdd = json.getBooleanValue("isAdd")
                                if (status == 1) {
                                    if (isAdd) {
                                        if (sheet.isShowing) {
                                            sheet.close()
                                        }
                                        mainCoverView.mode = 2
                                        metaGalleryDecorator.onOrnamentAdded()
                                        metaGalleryDecorator.enterEditMode()
                                    } else {
                                        mainCoverView.mode = 2
                                        metaGalleryDecorator.onOrnamentUpdated()
                                        metaGalleryDecorator.enterEditMode()
                                    }
                                } else {
                                    // On failure the decorator's add control is re-enabled and the
                                    // mode is left unchanged.
                                    metaGalleryDecorator.setAddEnabled(true)
                                    logError("tab3_ornament", "Add Ornament Failed")
                                }
                            }
                        }

                        "CancelEditorOrnament" -> {
                            sheet.resetTopContent()
                            if (!sheet.isShowing) {
                                sheet.show(DensityUtil.dp2px(80))
                            }
                            mainCoverView.mode = 3
                            metaGalleryDecorator.onCancelEditorOrnament(data)
                            metaGalleryDecorator.onSheetShown()
                        }

                        "QuitEditor" -> {
                            mainCoverView.mode = 0
                        }

                        "PreviewToEditor" -> {
                            if (sheet.isShowing) {
                                sheet.close()
                            }
                            mainCoverView.mode = 2
                            metaGalleryDecorator.enterEditMode()
                        }

                        "ReplaceOrnament" -> {
                            mainCoverView.mode = 2
                            metaGalleryDecorator.enterEditMode()
                            metaGalleryDecorator.onReplaceOrnament(data)
                        }

                        "OnMoveStatus" -> {
                            runCatching {
                                // Only a value that parses to an Int equal to 1 counts as success.
                                // Example: {"status":1} enters edit mode, while a missing key or a
                                // non-Int value logs the failure.
                                val status = JSON.parseObject(data)["status"] as? Int
                                if (status == null || status != 1) {
                                    logError("tab3_ornament", "Move to Ornament Failed")
                                } else {
                                    if (sheet.isShowing) {
                                        sheet.close()
                                    }
                                    mainCoverView.mode = 2
                                    metaGalleryDecorator.enterEditMode()
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        )
        // These keys are the module names given to the player. The same uiScriptHandler and
        // rpcConverter instances are reused, while the RPC and Resource handlers are created fresh
        // on each call.
        return listOf(
            Pair("GalleryScene", sceneManagerScriptHandler),
            Pair("UI", uiScriptHandler),
            Pair("RpcConverter", rpcConverter),
            Pair("RPC", RpcScriptHandler()),
            Pair("Resource", ResourceScriptHandler(galleryStore, this))
        )
    }
}
