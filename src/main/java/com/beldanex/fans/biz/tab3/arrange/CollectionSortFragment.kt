/*
 * Shows the user's chosen collectibles in a three-column grid where they can drag items into a new
 * order, then hands the ordered items to a callback on save. The selection list is read once from
 * CollectibleSortActivity and shared by the adapter's source, the drag callback and the save
 * handler. onViewCreated builds the grid and wires the buttons and switch. It then shows a drag
 * guide and an auto-share tip, each only on its first showing. Close and back report a cancelled
 * result.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Shader
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.alipay.mobile.antui.utils.AUStatusBarUtil
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.biz.tab3.CollectibleItem
import com.beldanex.fans.biz.tab3.FeatureFlags
import com.beldanex.fans.uiwidget.ArrowDrawable
import com.beldanex.fans.uiwidget.popup.IconTextTipsPopupView
import com.beldanex.fans.util.DimenUtil as DensityUtil
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.ContentInsets
import com.beldanex.kui.DensityUtils
import com.beldanex.kui.GridView
import com.beldanex.kui.PopupHelper
import account.AccountHolder
import databinding.FragmentCollectionSortBinding
import com.beldanex.fans.foundation.storage.KvStorage
import com.beldanex.fans.foundation.logger.SpmTracker

class CollectionSortFragment : FansUTFragment() {

    /**
     * The selection is copied into an array in its current order, so any reordering done by
     * dragging is what gets passed on. RESULT_OK is set before the branch, so the activity carries
     * 1001 even when the callback is missing and it finishes at once.
     */
    private fun onConfirmClick(view: View) {
        SpmTracker.trackClick(this, "a2811.b52311.c125608.d260535")
        SpmTracker.trackClick(this, "a2811.b57390.c307797.d318174")
        val cItems = Array(selection.size) { selection[it] }
        requireActivity().setResult(RESULT_OK)
        val callback = CollectiblePickerActivity.callback
        if (callback == null) {
            ToastUtil2.show(getString(R.string.fans_arrange_error))
            requireActivity().finish()
        } else {
            callback.onSelect(cItems, requireActivity())
        }
    }

    /**
     * The chosen state is saved to FeatureFlags first. The click is then recorded on the control
     * matching the new state, and the exposure on the other one.
     */
    private fun onAutoShareChanged(button: CompoundButton, isChecked: Boolean) {
        FeatureFlags.setAutoShareAfterArrange(isChecked)
        if (!isChecked) {
            SpmTracker.trackClick(this, "a2811.b57390.c326586.d360377")
            SpmTracker.trackExpose(this, "a2811.b57390.c326586.d364482")
        } else {
            SpmTracker.trackClick(this, "a2811.b57390.c326586.d364482")
            SpmTracker.trackExpose(this, "a2811.b57390.c326586.d360377")
        }
    }

    private fun onTipsCloseClick(view: View) {
        binding.autoShareTips.visibility = View.GONE
    }

    private fun onGuideDismissClick(cParent: ConstraintLayout, view: View) {
        (cParent.parent as? ViewGroup)?.removeView(cParent)
    }

    private fun onCloseClick(view: View) {
        requireActivity().setResult(RESULT_CANCELED)
        requireActivity().finish()
    }

    /**
     * The base class's answer is returned unchanged; this only marks the result as cancelled on
     * the way out.
     */
    override fun onBackPressed(): Boolean {
        val result = super.onBackPressed()
        requireActivity().setResult(RESULT_CANCELED)
        return result
    }

    lateinit var binding: FragmentCollectionSortBinding
    override fun getLayoutId(): Int = R.layout.fragment_collection_sort

    override fun isTrackPage(): Boolean {
        return true
    }

    override fun getPageSpmId(): String = "a2811.b57390"

    private fun createViewBinding(view: View): FragmentCollectionSortBinding {
        binding = FragmentCollectionSortBinding.bind(view)
        return binding
    }

    /**
     * The status-bar margin is added only while the lazy grid view does not exist yet. After
     * onViewCreated has touched gridView, later calls skip it.
     */
    override fun initView(view: View?, bundle: Bundle?) {
        view?.let { createViewBinding(it) }
        if (!gridviewDelegate.isInitialized() && view != null) {
            view.context.applyStatusBarMargin()
        }
    }

    /**
     * Auto-share is switched back on every time the fragment is created, whatever was chosen last
     * time.
     */
    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)
        SpmTracker.trackExpose(this, "a2811.b52311.c125608")
        SpmTracker.trackExpose(this, "a2811.b52311.c125608.d260535")
        SpmTracker.trackExpose(this, "a2811.b57390.c307797")
        SpmTracker.trackExpose(this, "a2811.b57390.c307797.d318174")
        SpmTracker.trackExpose(this, "a2811.b57390.c326586")
        SpmTracker.trackExpose(this, "a2811.b57390.c326586.d360377")
        FeatureFlags.setAutoShareAfterArrange(true)
    }

    /**
     * The grid insets are 12dp on every side. SpacingDecoration adds another 2dp around each cell,
     * so two neighbouring cells end up 4dp apart.
     */
    override fun onViewCreated(view: View, b: Bundle?) {
        super.onViewCreated(view, b)
        binding.gridContainer.addView(gridView)
        val margin = DensityUtils.dpToPx(12)
        gridView.init(
            adapter,
            listener,
            ContentInsets(margin, margin, margin, margin),
            COLUMN_COUNT
        )
        gridView.addItemDecoration(SpacingDecoration())
        // The adapter's source already holds the list, so announcing the whole range lets the grid
        // bind every item.
        adapter.notifyItemRangeInserted(0, selection.size)
        binding.closeButton.setOnClickListener(this::onCloseClick)
        binding.saveButton.setOnClickListener(this::onConfirmClick)
        // Drag sorting and its guide are set up only when there are at least two items to reorder.
        if (selection.size > 1) {
            ItemTouchHelper(SortCallback(selection,
                { start, end ->
                    gridView.post {
                        for (i in start..end) {
                            val viewHolder = adapter.getRecyclerView()
                                ?.findViewHolderForLayoutPosition(i) as? ViewHolder
                            viewHolder?.updateSelection(i)
                        }
                    }
                }, {
                    SpmTracker.trackClick(this, "a2811.b52311.c125608.d260534")
                    SpmTracker.trackClick(this, "a2811.b57390.c307797.d318175")
                })).attachToRecyclerView(gridView)
            // The key includes the user id, so each account sees the guide once. The flag is
            // stored before the guide is shown, so a crash while showing it will not repeat it.
            val tipsKey = SHOW_COLLECTION_SORT_GUIDE + AccountHolder.getUserId()
            if (!KvStorage.getInstance()
                    .getBoolean(tipsKey, false)
            ) {
                KvStorage.getInstance()
                    .putBoolean(tipsKey, true)
                showSortGuide(requireContext())
            }
        }
        // This key is not tied to a user, so the tip appears once per install, on the first open
        // only.
        if (KvStorage.getInstance()
                .getBoolean("autoShareAfterArrange", true)
        ) {
            binding.autoShareTips.visibility = View.VISIBLE
            showAutoShareTips()
            KvStorage.getInstance()
                .putBoolean("autoShareAfterArrange", false)
        }
        // The listener is attached last, after the views above are set up.
        binding.autoShareSwitch.setOnCheckedChangeListener(this::onAutoShareChanged)
    }


    private fun showAutoShareTips() {
        val root = binding.contentLayout.context
        val tips = IconTextTipsPopupView(root).also {
            it.tips = "点保存，会提取前后2次的差量信息至关注动态"
            it.iconResourceId = R.drawable.start_shine
            it.closeListener = View.OnClickListener(this::onTipsCloseClick)
            it.setIconSize(20f, 20f)
        }
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).also {
            it.gravity = Gravity.CENTER_HORIZONTAL
        }
        // The gradient runs from x 0 to half the screen width with CLAMP. On a 1080px screen it
        // blends over 0–540px, and the right half stays at the end color.
        val width = ScreenUtils.getScreenWidth(context)
        // The popup is anchored at the horizontal centre of the screen, at y 0 relative to the
        // tips view.
        val position = Point(width / 2, 0)
        val shader = LinearGradient(
            0f,
            0f,
            width.toFloat() / 2,
            0f,
            Color.parseColor("#FFEAC2"),
            Color.parseColor("#FFD891"),
            Shader.TileMode.CLAMP
        )
        val triangleHeight = DensityUtils.dpToPx(10)
        val triangleWidth = DensityUtils.dpToPx(13)
        val drawable = ArrowDrawable().apply {
            setShader(shader)
            curved = true
            direction = ArrowDrawable.ArrowDirection.UP
            arrowHeight = triangleHeight.toFloat()
            arrowWidth = triangleWidth.toFloat()
            radius = DensityUtils.dpToPx(8).toFloat()
        }

        // The top padding equals the arrow height, so the text sits below the arrow drawn by the
        // background.
        tips.setPadding(0, triangleHeight, 0, 0)
        PopupHelper.show(
            binding.autoShareTips,
            tips,
            lp,
            binding.autoShareTips.context,
            position,
            drawable
        )
    }

    /**
     * Builds a full-screen dimmed overlay inside contentLayout with the guide image and a caption
     * under it. Tapping anywhere on the overlay removes it.
     */
    private fun showSortGuide(context: Context) {
        val cParent = ConstraintLayout(context)
        // The alpha is ANDed with the color's own alpha, so it can only lower it. For 0.8, 0.8*255
        // gives 204, which is 0xCC. ORed with 0xFFFFFF that is 0xCCFFFFFF, and ANDed with opaque
        // black it is 0xCC000000.
        fun Float.withAlpha(color: Int): Int {
            val alpha = (this * 255).toInt() shl 24
            return (alpha or 0xffffff) and color
        }

        cParent.setBackgroundColor(0.8f.withAlpha(Color.parseColor("#000000")))
        cParent.setOnClickListener {
            onGuideDismissClick(cParent, it)
        }

        val cOrientation = ImageView(context).apply {
            // The caption's constraint below points at this generated id, so the image must have
            // one before the caption is laid out.
            id = View.generateViewId()
            this.setImageResource(R.drawable.ic_collectible_sort_guide)
            this.scaleType = ImageView.ScaleType.FIT_XY
        }
        // constraint targets of 0 refer to the parent
        val orientationLP = ConstraintLayout.LayoutParams(
            DensityUtil.dpToPx(context, 200f),
            DensityUtil.dpToPx(context, 200f)
        ).apply {
            leftToLeft = 0
            rightToRight = 0
            topToTop = 0
            bottomToBottom = 0
            verticalBias = 0.4f
        }
        cParent.addView(cOrientation, orientationLP)

        val tips = TextView(context).apply {
            text = AppContextHolder.getAppContext().getString(R.string.fans_arrange_drag_to_sort)
        }
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = 0
            rightToRight = 0
            bottomMargin = DensityUtil.dpToPx(context, 25f)
            bottomToBottom = cOrientation.id
        }

        cParent.addView(tips, lp)

        // Both sizes are MATCH_PARENT, so the overlay covers the whole content area and
        // catches every tap.
        binding.contentLayout.addView(cParent, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Takes a Context receiver only to read the status-bar height, and pushes the title bar down
     * by that amount.
     */
    private fun Context.applyStatusBarMargin() {
        val lp = binding.titleBar.layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = AUStatusBarUtil.getStatusBarHeight(this)
        binding.titleBar.layoutParams = lp
    }

    private val gridviewDelegate = lazy {
        GridView<ViewHolder, CollectibleItem>(requireContext())
    }
    /**
     * Created on first access with requireContext(), so it must not be touched before the fragment
     * is attached.
     */
    private val gridView: GridView<ViewHolder, CollectibleItem> by gridviewDelegate
    private val listener: ItemClickListener by lazy { ItemClickListener() }
    /**
     * Falls back to an empty list when no selections were set. The grid then shows nothing, and
     * saving passes an empty array.
     */
    private val selection: ArrayList<CollectibleItem> by lazy {
        CollectibleSortActivity.collectibles ?: arrayListOf()
    }
    private val adapter: CollectibleAdapter by lazy {
        CollectibleAdapter(CollectibleSource(selection, requireActivity()))
    }

    /**
     * Every hook does nothing. It exists only because gridView.init needs a listener.
     */
    private inner class ItemClickListener : BaseRecyclerView.LoadMoreListener {
        override fun onClick(position: Int, view: View) {
        }

        override fun onDataChanged(count: Int) {
        }

        override fun onReload() {
        }

        override fun onLoadMore() {
        }

        override fun onRangeChanged(start: Int, end: Int) {
        }
    }

    private class SpacingDecoration : RecyclerView.ItemDecoration() {
        private var spacing: Int = DensityUtils.dpToPx(2)

        override fun getItemOffsets(
            rect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(rect, view, parent, state)
            // The offsets set by super are replaced, giving 2dp on all four sides of each cell.
            rect.set(spacing, spacing, spacing, spacing)
        }
    }

    private companion object {
        /**
         * A custom result code, not Activity.RESULT_OK. Callers must compare against 1001.
         */
        const val RESULT_OK = 1001
        const val COLUMN_COUNT = 3
        const val RESULT_CANCELED = 0
        const val SHOW_COLLECTION_SORT_GUIDE = "show_collection_sort_guide_view"
    }
}
