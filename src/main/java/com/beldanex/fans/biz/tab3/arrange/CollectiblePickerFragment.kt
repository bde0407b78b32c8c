/*
 * Shows a collectible picker screen made of a filter-and-search bar, a skeleton placeholder that
 * shows loading and error states, and a list page that is created when the first non-empty result
 * arrives. Setup runs from onContentViewCreated into setupViews, which calls loadOptions. That
 * call fetches the filter categories once and then calls reloadCollectibles, and every later
 * filter change, search or focus change also ends in reloadCollectibles. Each reload cancels the
 * job before it, loads a page on the IO dispatcher and applies the result on Main, while
 * CoroutineErrorHandler turns failures into skeleton statuses. One shared DataCollection holds the
 * loaded items and the user's selection, and refreshButtons mirrors that selection in the count
 * text, next button and bottom bar.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alipay.mobile.antui.utils.AUStatusBarUtil
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions
import com.beldanex.fans.biz.arrecording.CollectibleSkuSearchOptions
import com.beldanex.fans.biz.tab3.CollectibleItem
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.filter.CollectibleFilterAndSearch
import com.beldanex.fans.util.FocusHelper
import com.beldanex.kui.Skeleton
import databinding.FragmentCollectionListBinding
import databinding.PickerContentBinding
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.beldanex.fans.foundation.logger.SpmTracker

/**
 * Depends on onCreate registering the result launcher before the content view callbacks run,
 * because the next button launches it.
 */
class CollectiblePickerFragment : FansUTFragment() {
    /**
     * A single options object that buildSearchOptions overwrites on each call, so the tab page
     * listener and every reload share this same instance.
     */
    private val searchOptions = CollectibleSearchOptions()
    private var tabPage: CollectiblePickerTabPage? = null
    private var collection: DataCollection? = null
    /**
     * Holds the running reload so the next request can cancel it, which leaves only the latest
     * reload able to apply its result.
     */
    private var reloadJob: Job? = null
    private var filterAndSearch: CollectibleFilterAndSearch? = null
    /**
     * Set from the options response. Once it is true, loadOptions skips the options request and
     * reloads at once.
     */
    private var optionsLoaded = false
    private var emptyHint: String? = null
    private var resultLauncher: ActivityResultLauncher<ArrayList<CollectibleItem>?>? = null

    /**
     * Placeholder used until a tab page exists. Its retry button reruns loadOptions, so a failed
     * options request can be tried again.
     */
    private val skeletonLazy = lazy {
        val skeleton = Skeleton(requireContext(), contentBinding.root, 1)
        skeleton.listener = (object : Skeleton.RetryListener {
            override fun onRetry() {
                loadOptions()
            }
        })
        skeleton
    }

    private val skeleton: Skeleton by skeletonLazy

    /**
     * Once the tab page exists, its own skeleton takes every loading and error state. Before that,
     * the fragment-level skeleton is used.
     */
    private val activeSkeleton: Skeleton
        get() = tabPage?.skeleton ?: skeleton

    /**
     * Inflated lazily. It hosts the filter bar, the empty hint and the list container, and the
     * fragment-level skeleton wraps its root.
     */
    private val contentBindingLazy = lazy {
        PickerContentBinding.inflate(layoutInflater)
    }
    private val contentBinding: PickerContentBinding by contentBindingLazy

    lateinit var binding: FragmentCollectionListBinding
        private set


    /**
     * Requests the filter options only when the filter bar has no groups yet and no earlier
     * response set optionsLoaded. Otherwise it reloads directly. Both paths reload with
     * withOutOptions true, so the first page is fetched without filters.
     */
    private fun loadOptions() {
        val hasGroups = filterAndSearch?.hasGroups() == true
        if (hasGroups || optionsLoaded) {
            activeSkeleton.startLoading()
            reloadCollectibles(true)
        } else {
            // A detached fragment returns here before any loading state is shown.
            val c = context ?: return
            activeSkeleton.startLoading()
            val dependencyService = CollectibleSkuSearchOptions(c)
            // On success, the categories and hint are stored before the reload. On failure, the
            // exception type picks the skeleton status: traffic limiting, network unavailable, or
            // system error for anything else.
            dependencyService.requestSearchOptions(
                "BIZ_SPACE",
                { result ->
                    optionsLoaded = result.isDegraded
                    emptyHint = result.degradePrompt
                    filterAndSearch?.setCategoryData(result.categoryGroups)
                    // 设置搜索框 hint
                    filterAndSearch?.setSearchHint(result.searchHint)
                    reloadCollectibles(true)
                },
                { throwable ->
                    activeSkeleton.finishLoading(
                        when (throwable) {
                            is NetworkTrafficLimitingException -> Skeleton.Status.NETWORK_LIMIT
                            is NetworkUnavailableException -> Skeleton.Status.NETWORK_ERROR
                            else -> Skeleton.Status.SYSTEM_ERROR
                        }
                    )
                }
            )
        }
    }

    private fun reloadCollectibles(withOutOptions: Boolean, searchWord: String? = null) {
        // Cancelling the earlier job and any pending load-more keeps an older response from
        // overwriting a newer one.
        reloadJob?.takeIf { it.isActive }?.cancel()
        tabPage?.cancelLoadMore()
        reloadJob = lifecycleScope
            .launch(Dispatchers.Main + CoroutineErrorHandler(this)) {
                // When content is already shown, it stays visible under a transparent overlay. Any
                // other status gets the full loading state.
                if (activeSkeleton.status == Skeleton.Status.OK) {
                    activeSkeleton.startLoading(Skeleton.Status.TRANSPARENT_LOADING)
                } else {
                    activeSkeleton.startLoading(Skeleton.Status.LOADING)
                }
                // The existing collection is reset and reused so the tab page, which holds the
                // same instance, sees the new data. Only the first reload creates a collection.
                collection?.reset() ?: run {
                    collection = DataCollection()
                }
                val searchOptions = buildSearchOptions()
                // When withOutOptions is true, null options are passed and searchWord is
                // ignored. Otherwise a non-null searchWord replaces the keyword taken from the
                // search text. Example: reloadCollectibles(false, "abc") loads with keyword
                // abc, while reloadCollectibles(true, "abc") loads unfiltered.
                if (!withOutOptions) searchWord?.let { searchOptions.keyword = it }
                val newCollectibles = withContext(Dispatchers.IO) {
                    collection?.loadPage(if (withOutOptions) null else searchOptions)
                }
                newCollectibles.let {
                    // Null and empty results are handled alike: the loaded items are cleared, the
                    // list is redrawn and the skeleton shows the empty state.
                    if (it.isNullOrEmpty()) {
                        collection?.selectedItems?.clear()
                        tabPage?.refreshList()
                        activeSkeleton.finishLoading(Skeleton.Status.EMPTY_DATA)
                    } else {
                        activeSkeleton.finishLoading(Skeleton.Status.OK)
                        collection?.selectedItems?.clear()
                        // The new page replaces selectedItems as a whole, and refreshButtons then
                        // shows the next button because the list is not empty.
                        collection?.selectedItems?.addAll(it)
                        refreshButtons()
                        val p = tabPage
                        // The tab page is built only on the first non-empty result. Later reloads
                        // only refresh it.
                        if (p == null) {
                            if (optionsLoaded) {
                                // When options were loaded, the empty hint from the response is
                                // shown only if it has text. Without loaded options, the filter
                                // bar switches to search mode instead.
                                if (emptyHint.isNullOrEmpty()) {
                                    contentBinding.emptyView.visibility = View.GONE
                                    contentBinding.emptyText.visibility = View.GONE
                                } else {
                                    contentBinding.emptyView.visibility = View.VISIBLE
                                    contentBinding.emptyText.visibility = View.VISIBLE
                                    contentBinding.emptyText.text = emptyHint
                                }
                            } else {
                                filterAndSearch?.updateSearchMode()
                            }
                            // The page shares the fragment's collection, and its changed callback
                            // calls refreshButtons, so selections made in the list update the
                            // bottom bar.
                            val p2 = CollectiblePickerTabPage(
                                requireActivity(),
                                collection ?: DataCollection()
                            )
                            p2.recordingListener = buildSearchOptions()
                            p2.lamCollectibleChanged = { refreshButtons() }
                            tabPage = p2
                            val sk = p2.skeleton
                            // The page's skeleton joins the list container, and from here on
                            // activeSkeleton returns it in place of the fragment-level one.
                            contentBinding.listContainer.addView(sk)
                            sk.finishLoading(Skeleton.Status.OK)
                            SpmTracker.exposeWithContext(context, "a2811.b57313.c307553")
                        }
                        tabPage?.refreshList()
                    }
                }
            }
    }

    /**
     * Copies the current filter results and search text into the shared options object on every
     * call and returns that same instance.
     */
    private fun buildSearchOptions(): CollectibleSearchOptions {
        searchOptions.sku = filterAndSearch?.getFilterResult("sku")
        searchOptions.time = filterAndSearch?.getFilterResult("time")
        searchOptions.from = filterAndSearch?.getFilterResult("from")
        searchOptions.keyword = filterAndSearch?.getSearchText()
        return searchOptions
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Must be assigned before setupViews, which reads binding's views.
        view?.let { binding = FragmentCollectionListBinding.bind(it) }
        // skeletonLazy's initialized state acts as a run-once guard. setupViews initializes the
        // skeleton, so a repeated callback does not add views or bind listeners a second time.
        if (!skeletonLazy.isInitialized() && view != null) {
            setupViews(view.context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before the fragment is started, as registerForActivityResult requires.
        resultLauncher =
            registerForActivityResult(PickerResultContract()) { result -> onPickerResult(result) }
        super.onCreate(savedInstanceState)
        SpmTracker.exposePage(this, "a2811.b52311.c125607")
        SpmTracker.exposePage(this, "a2811.b52311.c125607.d260532")
        SpmTracker.exposePage(this, "a2811.b57313.c307552")
        SpmTracker.exposePage(this, "a2811.b57313.c307552.d317393")
        SpmTracker.exposePage(this, "a2811.b57313.c307552.d317394")
    }

    /**
     * A true result closes the hosting activity. A false or null result keeps the picker open.
     */
    fun onPickerResult(result: Boolean?) {
        if (result == true) {
            activity?.finish()
        }
    }

    private fun setupViews(context: Context) {
        binding.topBar.let {
            // Pushes the top bar below the status bar by the status bar's height.
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = AUStatusBarUtil.getStatusBarHeight(context)
            it.layoutParams = layoutParams
        }
        binding.contentContainer.addView(skeleton)
        // The filter bar starts hidden and is configured before loadOptions, whose callback fills
        // in its categories and search hint.
        filterAndSearch = CollectibleFilterAndSearch(contentBinding.root).apply {
            setSpmDict(CollectiblePickerConfig.spmDict())
            this.hide()
            // Any filter change reloads with the current filters and search text.
            bindFilterEvent { _ ->
                reloadCollectibles(false)
            }
            // 设置蒙层背景色
            setDropBackgroundColor(
                ContextCompat.getColor(
                    AppContextHolder.appContext(),
                    R.color.fans_default_bg
                )
            )
            // Submitting a search reloads with the typed word as the keyword.
            bindSearchView(
                listener = {
                    reloadCollectibles(false, it)
                },
                modeChanged = {
                    if (it) {
                        // 获取焦点
                        if (!searchOptions.isEmpty) {
                            reloadCollectibles(true)
                        }
                    } else {
                        // When focus is lost, a shown list reloads unfiltered only if search text
                        // remains. Any other status (empty, error or loading) always reloads. The
                        // keyboard is hidden in every case.
                        if (activeSkeleton.status == Skeleton.Status.OK) {
                            if (!TextUtils.isEmpty(getSearchText())) {
                                reloadCollectibles(true)
                            }
                        } else {
                            reloadCollectibles(true)
                        }
                        activity?.window?.let { window ->
                            FocusHelper.hideKeyboard(
                                window
                            )
                        }
                    }
                }
            )
        }
        // Called after the filter bar exists, because the options callback writes into it.
        loadOptions()
        binding.nextButton.setOnClickListener {
            // The action is chosen by the button's text, which refreshButtons sets: "next step"
            // when the selection is non-empty, which launches the result contract with that
            // selection. Otherwise (the save text), the static callback is notified with an empty
            // array.
            if (binding.nextButton.text == getString(R.string.system_album_next_step)) {
                SpmTracker.clickPage(
                    this,
                    "a2811.b52311.c125607.d260532"
                )
                SpmTracker.clickPage(
                    this,
                    "a2811.b57313.c307552.d317393"
                )
                resultLauncher?.launch(collection?.selection)
            } else {
                activity?.let {
                    CollectiblePickerActivity.callback?.onSelect(emptyArray(), it)
                }
            }
        }
        binding.backButton.setOnClickListener {
            SpmTracker.clickPage(this, "a2811.b57313.c307552.d317394")
            activity?.finish()
        }
        binding.clearButton.setOnClickListener {
            showClearConfirmDialog()
        }
        binding.clearButton.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Converts 25 dp to pixels with rounding. For example, at density 3.0, 25 × 3 + 0.5 =
            // 75.5, which truncates to 75.
            cornerRadius =
                (25 * AppContextHolder.appContext().resources.displayMetrics.density + 0.5).toInt().toFloat()
            setColor(Color.parseColor("#0FD9E9FA"))
        }
    }

    private fun showClearConfirmDialog() {
        val dlg = FansDialog.Builder(FansConfirmDialog::class.java, activity)
            .setName("clearChooseClicked")
            .build() as FansConfirmDialog
        dlg.setMessage(R.string.fans_arrange_clear_choose_warming)
            .setAutoCancel(true)
            .setNegativeText("否")
            .setPositiveText("是")
            .setOnNegativeClick {
                dlg.dismiss()
                SpmTracker.clickView(
                    it,
                    "a2811.b57313.c312096.d326818"
                )
            }
            .setOnPositiveClick {
                // Clears only the selection. The loaded items stay, so the next button stays
                // visible with the save text.
                collection?.selection?.clear()
                tabPage?.refreshList()
                refreshButtons()
                dlg.dismiss()
                SpmTracker.clickView(
                    it,
                    "a2811.b57313.c312096.d326819"
                )
            }
        dlg.showDialog()
        // Exposures are logged once the dialog is shown, and the clear-button click is logged with
        // them.
        SpmTracker.exposeView(binding.bottomBar, "a2811.b57313.c312096.d326818")
        SpmTracker.exposeView(binding.bottomBar, "a2811.b57313.c312096.d326819")
        SpmTracker.clickView(
            binding.clearButton,
            "a2811.b57313.c312096.d326815"
        )
    }

    override fun onResume() {
        super.onResume()
        // Re-renders the page's items on every resume. It does nothing before the tab page exists.
        tabPage?.refreshItems()
    }

    private fun refreshButtons() {
        // Does nothing until the first reload has created the collection.
        collection?.let { collection ->
            binding.countText.text =
                if (collection.selection.isEmpty()) getString(R.string.fans_arrange_select_collectible) else getString(
                    R.string.fans_arrange_select_collectible_with_num,
                    collection.selection.size,
                    collection.maxSelection
                )
            // The next button follows the loaded items, not the selection. With items loaded and
            // nothing selected, it shows the save text.
            binding.nextButton.visibility =
                if (collection.selectedItems.isEmpty()) View.GONE else View.VISIBLE
            binding.nextButton.text =
                if (collection.selection.isEmpty()) getString(R.string.fans_arrange_sort_save) else getString(
                    R.string.system_album_next_step
                )
            // The exposure is logged only when the bar goes from hidden to shown. This check must
            // run before the visibility is updated below.
            if (binding.bottomBar.visibility == View.GONE && !collection.selection.isEmpty()) {
                SpmTracker.exposeView(
                    binding.bottomBar,
                    "a2811.b57313.c312096"
                )
                SpmTracker.exposeView(
                    binding.clearButton,
                    "a2811.b57313.c312096.d326815"
                )
            }
            binding.bottomBar.visibility =
                if (collection.selection.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutId() = R.layout.fragment_collection_list

    override fun getPageSpmId(): String = "a2811.b57313"

    override fun isTrackPage(): Boolean = true

    /**
     * Catches uncaught failures from reload coroutines, so a failed load shows an error state in
     * place of crashing.
     */
    private class CoroutineErrorHandler(private val fragment: CollectiblePickerFragment) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Runs the UI work on Main.immediate, which executes at once when already on the main
            // thread.
            fragment.lifecycleScope?.launch(Dispatchers.Main.immediate) {
                if (AppContextHolder.isDebug) {
                    exception.printStackTrace()
                }
                // Uses the same exception-to-status mapping as the options request.
                fragment.activeSkeleton.finishLoading(
                    when (exception) {
                        is NetworkTrafficLimitingException -> Skeleton.Status.NETWORK_LIMIT
                        is NetworkUnavailableException -> Skeleton.Status.NETWORK_ERROR
                        else -> Skeleton.Status.SYSTEM_ERROR
                    }
                )
                // Clears the loaded items and redraws the list so nothing from before the failure
                // stays on screen.
                fragment.collection?.selectedItems?.clear()
                fragment.tabPage?.refreshList()
            }
        }
    }
}
