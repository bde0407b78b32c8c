/*
 * A rounded gallery grid cell that inflates its layout into itself, binds the child views once,
 * and places a center-cropped image as its content. Callers then drive it through setters.
 * downLoadState switches the loading, progress-pie and error overlays together, while the
 * selection, highlight, tag, title and progress methods each change only their own child views.
 * Subclasses can replace the image by overriding setContent, which runs during construction.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.biz.arrecording.ui.ProgressPieView
import com.beldanex.fans.uiwidget.FansImageView

open class GalleryCellView : ConstraintLayout {

    /**
     * Lateinit, so reading it before bindViews has run throws.
     */
    lateinit var cellContent: ConstraintLayout
    private var strokeView: View? = null
    private var titleView: TextView? = null
    private var newTagView: View? = null
    private var selectedView: View? = null
    private var multiSelectedView: View? = null
    private var multiSelectedSeqView: TextView? = null
    var progressView: ProgressPieView? = null
    var thumbnailImage: FansImageView? = null

    /**
     * Download state of this item.
     */
    var downLoadState: GalleryState? = null
        set(value) {
            field = value
            val errorImageView = findViewById<View>(R.id.load_error)
            // States map to overlays as follows: DOWNLOADING shows the container and the pie,
            // DOWNLOAD_SUCCEEDED hides everything, and DOWNLOAD_FAILED shows the container with
            // the error image but no pie. A null value hides everything.
            when (value) {
                GalleryState.DOWNLOADING -> {
                    // loading_progress_container is looked up without a null check, so the
                    // inflated layout must contain it; load_error, by contrast, is treated as
                    // optional.
                    findViewById<View>(R.id.loading_progress_container).visibility =
                        View.VISIBLE
                    errorImageView?.visibility = View.GONE
                    progressView?.visibility = View.VISIBLE
                }

                GalleryState.DOWNLOAD_SUCCEEDED -> {
                    findViewById<View>(R.id.loading_progress_container).visibility =
                        View.GONE
                    errorImageView?.visibility = View.GONE
                    progressView?.visibility = View.GONE
                }

                GalleryState.DOWNLOAD_FAILED -> {
                    findViewById<View>(R.id.loading_progress_container).visibility =
                        View.VISIBLE
                    errorImageView?.visibility = View.VISIBLE
                    progressView?.visibility = View.GONE
                }

                else -> {
                    findViewById<View>(R.id.loading_progress_container).visibility =
                        View.GONE
                    errorImageView?.visibility = View.GONE
                    progressView?.visibility = View.GONE
                }
            }
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context, attrs, defStyleAttr, 0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr
    ) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.gallery_grid_item_layout, this)
        // Binding must come first because applyCornerRadius reads cellContent, which is only
        // assigned in bindViews.
        bindViews(view)
        applyCornerRadius()
    }

    fun applyCornerRadius() {
        ViewUtils.setRoundRadius(this, 20)
        ViewUtils.setRoundRadius(cellContent, 16)
        ViewUtils.setRoundRadius(findViewById(R.id.stroke_default), 16)
        ViewUtils.setRoundRadius(findViewById(R.id.stroke_mask), 16)
        ViewUtils.setRoundRadius(findViewById(R.id.loading_progress_container), 16)
    }

    fun bindViews(rootView: View) {
        strokeView = rootView.findViewById(R.id.stroke)
        cellContent = rootView.findViewById(R.id.cell_content)
        titleView = rootView.findViewById(R.id.title)
        newTagView = rootView.findViewById(R.id.tag)
        selectedView = rootView.findViewById(R.id.selected)
        multiSelectedView = rootView.findViewById(R.id.multi_selected)
        multiSelectedSeqView = rootView.findViewById(R.id.multi_selected_seq)
        progressView = rootView.findViewById(R.id.load_progress)
        // setContent is called while the constructor is still running, so an override runs before
        // its subclass's own property initializers.
        setContent(cellContent)
    }

    /**
     * Hide new tag.
     */
    fun hideNewTag() {
        newTagView?.visibility = View.GONE
    }

    /**
     * Adds the content view filling the parent (MATCH_PARENT on both axes) and keeps it in
     * thumbnailImage so that setThumbnailImageUrl can load into it. An override that leaves
     * thumbnailImage null makes that setter do nothing.
     */
    open fun setContent(parent: ConstraintLayout) {
        val fansImageView = FansImageView(context)
        fansImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        thumbnailImage = fansImageView
        parent.addView(thumbnailImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setHighlight(shouldHighlight: Boolean) {
        if (shouldHighlight) strokeView?.visibility = View.VISIBLE
        else strokeView?.visibility = View.GONE
    }

    /**
     * A selected cell with an empty index shows the single check view. A non-empty index such as
     * "3" shows the multi-select badge with that text instead. An unselected cell hides both
     * selection views.
     */
    fun setSelection(isSelected: Boolean, index: String) {
        if (isSelected) {
            if (TextUtils.isEmpty(index)) {
                multiSelectedView?.visibility = View.GONE
                selectedView?.visibility = View.VISIBLE
            } else {
                selectedView?.visibility = View.GONE
                multiSelectedView?.visibility = View.VISIBLE
                multiSelectedSeqView?.visibility = View.VISIBLE
                multiSelectedSeqView?.text = index
            }
        } else {
            multiSelectedView?.visibility = View.GONE
            selectedView?.visibility = View.GONE
        }
    }

    fun setThumbnailImageUrl(thumbnailImageUrl: String) {
        thumbnailImage?.setImageUrl(thumbnailImageUrl)
    }

    fun showNewTag() {
        // The background is set on every call, so showing the tag always restores the new-tag
        // drawable.
        newTagView?.setBackgroundResource(R.drawable.gallery_item_tag_new)
        newTagView?.visibility = View.VISIBLE
    }

    fun updateLoadProgress(percent: Int) {
        // The percent goes to the pie unchanged; the pie's visibility is left to downLoadState.
        progressView?.progress = percent
    }

    fun updateTitle(title: String) {
        titleView?.text = title
    }
}
