/*
 * A scrollable panel that shows a gallery's title, description, their verification badges and an
 * ID-card switch. Child views are looked up by ID after inflation, and clicks on them go to the
 * optional listener and are also logged as tracking clicks. The setters return the view itself so
 * calls can be chained, and setting the title or description also logs a tracking exposure. Layout
 * caps both text widths to the panel width minus 180dp. The setters look up child views, so they
 * are only meaningful once the layout has been inflated.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import com.beldanex.fans.R
import com.beldanex.kui.DensityUtils
import com.beldanex.fans.foundation.logger.SpmTracker

class GalleryDescView: ScrollView {

    interface DescViewListener {
        fun onIDCardShowChanged(isShow: Boolean)
        fun onTitleClick()
        fun onDescriptionClick()
    }


    /**
     * When this is null, clicks are still tracked but nothing else happens.
     */
    @set:JvmName("assignListener")
    var listener: DescViewListener? = null

    fun setListener(listener: DescViewListener?) {
        this.listener = listener
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Handlers are wired here because child views only exist once inflation finishes. Any missing
     * view is skipped through the safe call. The switch reports isChecked as read inside its click
     * handler.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<Switch>(R.id.idCard_switch)?.setOnClickListener {
            listener?.onIDCardShowChanged((it as Switch).isChecked)
            SpmTracker.trackClick(it, "a2811.b57393.c307807.d318191")
        }

        findViewById<View>(R.id.title_container)?.setOnClickListener {
            listener?.onTitleClick()
            SpmTracker.trackClick(it, "a2811.b52311.c125381.d260083")
            SpmTracker.trackClick(it, "a2811.b57393.c307807.d318189")
        }

        findViewById<View>(R.id.desc_container)?.setOnClickListener {
            listener?.onDescriptionClick()
            SpmTracker.trackClick(it, "a2811.b52311.c125381.d260084")
            SpmTracker.trackClick(it, "a2811.b57393.c307807.d318190")
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Widths are recomputed only when the bounds change. For example, a 1080px panel at 3x
        // density loses dp2px(180) = 540px, so each text gets a maxWidth of 540px.
        if (changed) {
            val width = r - l
            if (width > 0) {
                val maxWidth = width - DensityUtils.dp2px(180)
                findViewById<TextView>(R.id.desc_content)?.maxWidth = maxWidth
                findViewById<TextView>(R.id.title_content)?.maxWidth = maxWidth
            }
        }
    }

    /**
     * Changing the checked state in code does not trigger the click listener, so onIdCardToggled
     * is not called and no click is tracked.
     */
    fun setIDCardShow(show:Boolean):GalleryDescView{
        findViewById<Switch>(R.id.idCard_switch)?.isChecked = show
        return this
    }

    fun setTitle(title:String?):GalleryDescView{
        val titleView = findViewById<TextView>(R.id.title_content)
        titleView?.text = title
        SpmTracker.trackExposure(titleView, "a2811.b52311.c125381.d260083")
        return this
    }

    fun setTitleVerifyStatus(title:String?):GalleryDescView{
        // A null or empty status hides the badge rather than showing a blank one.
        if(TextUtils.isEmpty(title)) {
            return hideTitleVerifyStatus()
        }
        findViewById<View>(R.id.title_status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.title_status).text = title
        return this
    }

    fun hideTitleVerifyStatus():GalleryDescView{
        findViewById<View>(R.id.title_status).visibility = View.GONE
        return this
    }

    fun setDescription(desc:String?):GalleryDescView{
        val descView = findViewById<TextView>(R.id.desc_content)
        descView?.text = desc
        SpmTracker.trackExposure(descView, "a2811.b52311.c125381.d260084")
        return this
    }

    fun setDescVerifyStatus(status:String?):GalleryDescView{
        // This works the same way as the title badge: null or empty text routes to
        // hideDescVerifyStatus.
        if(TextUtils.isEmpty(status)) {
            return hideDescVerifyStatus()
        }
        findViewById<View>(R.id.desc_status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.desc_status).text = status
        return this
    }

    fun hideDescVerifyStatus():GalleryDescView{
        findViewById<View>(R.id.desc_status).visibility = View.GONE
        return this
    }
}
