/*
 * Shows a like icon and a label that holds either a like count or a default caption; both views
 * come from a layout inflated into this frame during construction.
 */
package com.beldanex.kui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.beldanex.fans.R

class GalleryLikeView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    var isLiked: Boolean = false
        set(value) {
            field = value

            icon.setImageResource(if (field) R.drawable.ic_liked else R.drawable.ic_like_normal)
        }

    private val icon: ImageView

    private val label: TextView

    /**
     * An empty string shows the default caption instead of a blank label.
     */
    var numberOfLikes: String = ""
        set(value) {
            field = value

            if (value.isEmpty()) {
                label.setText(R.string.fans_like)
            }
            else {
                label.text = value
            }
        }

    init {
        View.inflate(context, R.layout.view_menu_item_gallery_right, this)

        icon = findViewById<ImageView>(R.id.imgIcon)
        label = findViewById<TextView>(R.id.tvLabel)
    }

    /**
     * Resets only the displayed icon and caption; the isLiked and numberOfLikes fields keep their
     * values.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()

        icon.setImageResource(R.drawable.ic_like_normal)
        label.setText(R.string.fans_like)
    }
}
