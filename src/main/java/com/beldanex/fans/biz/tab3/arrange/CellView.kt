/*
 * Supplies the body of a gallery cell: setContent inflates the cell layout straight into the
 * ConstraintLayout it is given, then copies each child view into a nullable field. Callers use
 * those fields to show the collectible image, the heat and like counts, and the arrow icon. Every
 * field stays null until setContent has run.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.beldanex.fans.biz.tab3.GalleryCellView

import databinding.CellViewBinding

class CellView : GalleryCellView {
    var collectibleView: CollectibleView? = null
    var heatText: TextView? = null
    var heatLayout: View? = null
    var heatIcon: ImageView? = null
    var likeText: TextView? = null
    var likeLayout: View? = null
    var likeIcon: ImageView? = null
    var arrowIcon: ImageView? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr, 0
    )

    /**
     * Every shorter constructor ends here, with null attrs and zero style values when none are
     * given.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Inflating with attachToRoot set to true adds the views to parent directly. The trailing let
     * discards the binding, so the override returns Unit.
     */
    override fun setContent(parent: ConstraintLayout) = CellViewBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        true
    ).apply {
        this@CellView.collectibleView = collectibleView
        this@CellView.heatText = heatText
        this@CellView.heatLayout = heatLayout
        this@CellView.heatIcon = heatIcon
        this@CellView.likeText = likeText
        this@CellView.likeLayout = likeLayout
        this@CellView.likeIcon = likeIcon
        this@CellView.arrowIcon = arrowIcon
    }.let { }
}
