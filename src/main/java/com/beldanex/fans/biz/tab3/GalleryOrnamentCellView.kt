/*
 * Builds an ornament grid cell with a square thumbnail. The constructor inflates a layout into
 * this view, binds its child views, adds a thumbnail image view created in code, and then rounds
 * the corners. Callers then set the title, new tag, highlight, selection mark, status text and
 * image URL through setters. The setters use safe calls, so one whose view is missing does
 * nothing.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.uiwidget.FansImageView

class GalleryOrnamentCellView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    /**
     * The field initializers below run before this constructor body, so the values bindViews
     * assigns are not reset to null.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr) {
        // With `this` as root, inflate attaches the layout and returns this view, so bindViews
        // searches the whole cell.
        LayoutInflater.from(context)
            .inflate(R.layout.gallery_grid_item_ornament_layout, this)
            .run(::bindViews)
        // Must follow bindViews, because cellContent is lateinit and reading it earlier throws.
        applyCornerRadii()
    }

    var strokeView: View? = null
    lateinit var cellContent: ConstraintLayout

    var titleView: TextView? = null
    var tagView: View? = null
    var selectedView: View? = null
    var thumbnailView: FansImageView? = null

    var statueView: TextView? = null


    private fun applyCornerRadii() {

        ViewUtils.setRoundRadius(cellContent, 16)
        ViewUtils.setRoundRadius(findViewById<View>(R.id.loading_progress_container), 16)
    }


    private fun bindViews(rootView: View) = rootView.run {
        strokeView = findViewById(R.id.ornament_stroke)
        cellContent = findViewById(R.id.ornament_cell_content)
        titleView = findViewById(R.id.ornament_title)
        statueView = findViewById(R.id.statue)
        tagView = findViewById(R.id.ornament_tag)
        selectedView = findViewById(R.id.ornament_selected)

        // The thumbnail is added to cellContent last, so it is drawn above the children that were
        // inflated with it.
        setContent(cellContent)
    }


    fun updateTitle(title: String) {
        titleView?.text = title
    }


    fun hideNewTag() {
        tagView?.visibility = View.GONE

    }

    fun showNewTag() {
        tagView?.setBackgroundResource(R.drawable.gallery_item_tag_new)
        tagView?.visibility = View.VISIBLE

    }

    /**
     * Each call creates and adds a new image view, and thumbnailView then refers to the newest
     * one.
     */
    fun setContent(parent: ConstraintLayout) {
        thumbnailView = FansImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        ViewUtils.setRoundRadius(thumbnailView, 16)

        // A height of 0 with ratio "h,1:1" makes the constraint layout take the height from the
        // width: 120px wide gives 120px tall.
        val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0
        ).apply {
            dimensionRatio = "h,1:1"
            topToTop = ConstraintSet.PARENT_ID
            leftToLeft = ConstraintSet.PARENT_ID
            rightToRight = ConstraintSet.PARENT_ID
        }
        thumbnailView?.let {
            it.layoutParams = params
            parent.addView(it)
        }
    }

    /**
     * This only changes the stroke view's selected state. Any visible change depends on how that
     * view draws the selected state.
     */
    fun setHighlight(shouldHighlight: Boolean) {
        strokeView?.isSelected = shouldHighlight

    }

    fun setSelection(isSelected: Boolean, index: String) {
        if (isSelected) {
            selectedView?.visibility = View.VISIBLE
        } else {
            selectedView?.visibility = View.GONE
        }
    }

    /**
     * This makes the status label visible, and no method in this class hides it again.
     */
    fun setStatueView(text: String, sp: Float, color: Int) {
        statueView?.visibility = View.VISIBLE
        statueView?.text = text
        statueView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp)
        statueView?.setTextColor(color)
    }

    fun setThumbnailImageUrl(thumbnailImageUrl: String) {
        thumbnailView?.setImageUrl(thumbnailImageUrl)
    }
}
