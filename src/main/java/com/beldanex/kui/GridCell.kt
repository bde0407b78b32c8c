/*
 * Exposes public, nullable slots for an image, a tag label, a badge and a progress indicator;
 * GridCell itself never creates or adds these views.
 */
package com.beldanex.kui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class GridCell(context: Context) : FrameLayout(context) {

    public var imageView: ImageView? = null

    public var tagLabel: TextView? = null

    public var badgeView: View? = null

    public var progressIndicator: View? = null

    public fun startLoading() {

    }

    public fun updateProgress(percent: Int) {

    }

    public fun finishLoading(error: Error) {

    }
}
