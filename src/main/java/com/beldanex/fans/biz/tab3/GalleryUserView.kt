/*
 * Renders a rounded gray user info bar for the gallery by inflating gallery_user_layout into
 * itself and pushing each assigned value straight into the inflated child views. The nickname is
 * shortened to fit the width left after reserving room for the follow view. The width is often
 * zero when the nickname is first set, so onLayout retries the shortening once real bounds arrive.
 * The nicknameEllipsized flag, shared by both paths, stops further attempts after a success.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.beldanex.fans.R
import com.beldanex.fans.uiwidget.FansImageView
import com.beldanex.kui.DensityUtils
import java.io.InputStream

/**
 * 画廊用户信息条.
 */
class GalleryUserView : FrameLayout {

    /**
     * Stores the heat value and swaps the fire icon: a negative value selects the blue fire, while
     * zero or positive selects the hot fire, so -5 shows blue and 0 shows hot. A missing fire_icon
     * view only skips the icon.
     */
    var heatVal = 0
        set(value) {
            field = value
            findViewById<View>(R.id.fire_icon)?.setBackgroundResource(
                    if (value < 0) R.drawable.ic_gallery_blue_fire else R.drawable.ic_gallery_hot_fire)
        }
    var nickname: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.nickname).text = value
            // Shortens the nickname to the bar width minus dp2px(80), minus a further dp2px(60)
            // when the follow view is visible. If those are 160 and 120, a 1000 px bar leaves 720
            // px. The result is kept so onLayout knows whether to retry.
            nicknameEllipsized = DensityUtils.ellipsizeToWidth(findViewById<TextView>(R.id.nickname),
                    width - DensityUtils.dp2px(80) - if (followView.visibility == View.VISIBLE) {
                        DensityUtils.dp2px(60)
                    } else {
                        0
                    })
        }
    /**
     * True once a shortening call has reported success; while false, onLayout keeps retrying on
     * each changed layout with a positive width.
     */
    private var nicknameEllipsized = false
    var level: Int? = 0
        set(value) {
            field = value
            // A null level hides the level icon; a non-null level loads its icon from the app
            // assets at the path Utils gives for that value.
            if (value != null) {
                var stream: InputStream? = null
                // Any failure to open or decode the asset is swallowed, leaving the previous image
                // in place, and the finally block closes the stream either way.
                try {
                    stream = context.assets.open(Utils.getLevelIconPath(value))
                    findViewById<FansImageView>(R.id.level).setImageBitmap(BitmapFactory.decodeStream(stream))
                    findViewById<FansImageView>(R.id.level).visibility = View.VISIBLE
                } catch (e: Exception) {
                    // ignore
                } finally {
                    stream?.close()
                }
            } else {
                findViewById<FansImageView>(R.id.level).visibility = View.INVISIBLE
            }
        }

    val followView: GalleryFollowView

    interface Listener {
    }

    var listener: Listener?
        get() {
            return null
        }
        set(value) {
        }

    /**
     * @param heatValue 热度数值，小于0时热度图片用蓝色处理
     */
    fun setHeatContent(heatStr: String, heatValue: Int) {
        // Assigning through the property also refreshes the fire icon, so the icon and the text
        // stay in step.
        this.heatVal = heatValue
        findViewById<TextView>(R.id.heat).text = heatStr
    }

    /**
     * Collectible avatars show the clipped image over a collectible background and hide the
     * circle; other avatars clear that background and load the URL into the circular image.
     */
    fun setAvatar(avatar: String, isCollection: Boolean) {
        if (isCollection) {
            findViewById<View>(R.id.avatar)?.setBackgroundResource(R.drawable.bg_avatar_collectible)
            findViewById<FansImageView>(R.id.avatar_clip_image)?.setImageUrl(avatar)
            findViewById<FansImageView>(R.id.avatar_clip_image)?.visibility = View.VISIBLE
            findViewById<FansImageView>(R.id.avatar_circle)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.avatar)?.background = null
            findViewById<FansImageView>(R.id.avatar_clip_image)?.visibility = View.GONE
            findViewById<FansImageView>(R.id.avatar_circle)?.visibility = View.VISIBLE
            findViewById<FansImageView>(R.id.avatar_circle)?.setImageUrl(avatar)
        }
    }

    companion object {
        @JvmStatic
        fun onFollowClicked(thiz: GalleryUserView, v: View) {
            thiz.followView.isFollow
        }

        @JvmStatic
        fun onItemClicked(thiz: GalleryUserView, v: View) {
        }
    }

    /**
     * Each constructor sets the background, inflates the layout to fill this view, binds
     * followView and wires both click handlers; followView must be assigned in every constructor
     * because it is a non-null val.
     */
    constructor(context: Context) : super(context) {
        setBackgroundResource(R.drawable.bg_gray_max_radius)
        addView(View.inflate(getContext(), R.layout.gallery_user_layout, null), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        followView = findViewById(R.id.follow)

        followView.setOnClickListener { onFollowClicked(this, it) }
        setOnClickListener { onItemClicked(this, it) }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.drawable.bg_gray_max_radius)
        addView(View.inflate(getContext(), R.layout.gallery_user_layout, null), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        followView = findViewById(R.id.follow)

        followView.setOnClickListener { onFollowClicked(this, it) }
        setOnClickListener { onItemClicked(this, it) }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(R.drawable.bg_gray_max_radius)
        addView(View.inflate(getContext(), R.layout.gallery_user_layout, null), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        followView = findViewById(R.id.follow)

        followView.setOnClickListener { onFollowClicked(this, it) }
        setOnClickListener { onItemClicked(this, it) }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
            context,
            attrs,
            defStyleAttr,
            defStyleRes
    ) {
        setBackgroundResource(R.drawable.bg_gray_max_radius)
        addView(View.inflate(getContext(), R.layout.gallery_user_layout, null), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        followView = findViewById(R.id.follow)

        followView.setOnClickListener { onFollowClicked(this, it) }
        setOnClickListener { onItemClicked(this, it) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Retries only on a changed layout with positive width, and measures from the laid-out
        // bounds rather than the width property.
        if (!nicknameEllipsized && changed && right - left > 0) {
            nicknameEllipsized = DensityUtils.ellipsizeToWidth(findViewById<TextView>(R.id.nickname),
                    right - left - DensityUtils.dp2px(80) - if (followView.visibility == View.VISIBLE) {
                        DensityUtils.dp2px(60)
                    } else {
                        0
                    })
        }
    }
}
