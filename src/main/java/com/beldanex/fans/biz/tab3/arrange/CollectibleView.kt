/*
 * Shows one collectible's picture inside a framed background. The icon, margins, padding, corner
 * radius and scale mode all depend on the collectible's category. setType picks per-category
 * values in design units, scales them to the screen width and applies them to the background and
 * image layout params. setImageUrl loads the picture with Glide.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.biz.tab3.base.CollectibleCategory
import com.beldanex.fans.util.DimenUtil as DensityUtil
import com.bumptech.glide.Glide

import databinding.CollectibleViewBinding

/**
 * 描述      藏品列表项, 兼容（歌曲、视频等类型的展示）
 */
class CollectibleView : FrameLayout {
    companion object {
        // density relative to the design width, computed on first use
        private var targetDensity: Float = 0f
    }

    /**
     * Assigned in the four-argument constructor, which every other constructor reaches, so it is
     * set before any method can run.
     */
    lateinit var binding: CollectibleViewBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr, 0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val from = LayoutInflater.from(context)
        binding = CollectibleViewBinding.inflate(from, this, true)
    }

    /**
     * Rewrites a child's ConstraintLayout params. Width and height change only when passed, but
     * all four margins are always replaced, each scaled by screenAdaptation.
     */
    private fun makeLayoutParams(
        view: View,
        width: Float? = null,
        height: Float? = null,
        marginLeft: Float,
        marginTop: Float,
        marginRight: Float,
        marginBottom: Float,
    ) {
        (view.layoutParams as ConstraintLayout.LayoutParams).let { temp ->
            width?.let { temp.width = screenAdaptation(it) }
            height?.let { temp.height = screenAdaptation(it) }
            temp.setMargins(
                screenAdaptation(marginLeft),
                screenAdaptation(marginTop),
                screenAdaptation(marginRight),
                screenAdaptation(marginBottom),
            )

            view.layoutParams = temp
        }
    }

    /**
     * Turns a design value into pixels so that 344 units span the screen width, rounded to the
     * nearest pixel. On a 1080 px wide screen the density is 1080 / 344 ≈ 3.14, so 10 becomes
     * (31.4 + 0.5).toInt() = 31 px.
     */
    private fun screenAdaptation(dp: Float, baseWidthDp: Int = 344): Int {
        @Suppress("KotlinConstantConditions")
        if (targetDensity == 0f) targetDensity = ScreenUtils.getScreenWidth(context) * 1f / baseWidthDp
        return (dp * targetDensity + 0.5f).toInt()
    }

    fun setImageUrl(url: String) {
        Glide.with(context).load(url).into(binding.collectibleIcon)
    }

    fun setType(category: CollectibleCategory) {
        // These defaults stay in effect for unmatched categories: icon id 0, 2 dp corners, and
        // zero margins and padding.
        var iconLevel = 0
        var cornerRadius = 2f
        var margins = arrayOf(0f, 0f, 0f, 0f)
        var paddings = arrayOf(0f, 0f, 0f, 0f)
        binding.collectibleIconBackground.visibility = View.VISIBLE
        when (category) {
            // 音乐
            CollectibleCategory.AUDIO -> {
                iconLevel = R.drawable.gallery_common_type_music
                cornerRadius = 1f
                margins = arrayOf(14f, 13f, 14.5f, 14f)
                paddings = arrayOf(6.5f, 13f, 18f, 12f)
            }
            // 视频
            CollectibleCategory.VIDEO -> {
                iconLevel = R.drawable.gallery_common_type_video
                margins = arrayOf(10f, 10f, 10f, 10f)
                paddings = arrayOf(16f, 15.5f, 16f, 15.5f)
            }
            // 包
            CollectibleCategory.DIR -> {
                iconLevel = R.drawable.gallery_common_type_package
                margins = arrayOf(10f, 10f, 10f, 9f)
                paddings = arrayOf(9f, 15f, 18f, 14f)
            }
            // 模型
            CollectibleCategory.MODEL -> {
                // Model and AR keep icon id 0 and zero margins. They hide the background and only
                // inset the image.
                binding.collectibleIconBackground.visibility = View.INVISIBLE
                paddings = arrayOf(10f, 10f, 10f, 10f)
            }
            // AR
            CollectibleCategory.AR -> {
                binding.collectibleIconBackground.visibility = View.INVISIBLE
                paddings = arrayOf(20f, 20f, 20f, 20f)
            }
            CollectibleCategory.IMAGE, CollectibleCategory.NEW_YEAR_PICTURES -> {
                iconLevel = R.drawable.gallery_common_type_image
                cornerRadius = 4f
                margins = arrayOf(10f, 10f, 10f, 10f)
                paddings = arrayOf(11f, 11f, 11f, 11f)
            }
            else -> {
            }
        }

        makeLayoutParams(
            binding.collectibleIconBackground,
            marginLeft = margins[0],
            marginTop = margins[1],
            marginRight = margins[2],
            marginBottom = margins[3],
        )
        // The image sits inside the background frame. On each side its margin is the frame margin
        // plus the category padding, e.g. AUDIO's left inset is 14 + 6.5 = 20.5 units.
        makeLayoutParams(
            binding.collectibleIcon,
            marginLeft = margins[0] + paddings[0],
            marginTop = margins[1] + paddings[1],
            marginRight = margins[2] + paddings[2],
            marginBottom = margins[3] + paddings[3],
        )

        // 设置背景
        try {
            // When the id is still 0 (model, AR and unmatched categories), the lookup throws
            // Resources.NotFoundException, and the catch clears the background instead.
            binding.collectibleIconBackground.background =
                ResourcesCompat.getDrawable(context.resources, iconLevel, null)
        } catch (e: Exception) {
            binding.collectibleIconBackground.background = null
        }
        ViewUtils.setRoundRadius(binding.collectibleIcon, DensityUtil.dp2px(context, cornerRadius))
        // Only NEW_YEAR_PICTURES crops to fill. Every other category stretches the image to its
        // inset bounds.
        binding.collectibleIcon.scaleType = if (category != CollectibleCategory.NEW_YEAR_PICTURES) {
            ImageView.ScaleType.FIT_XY
        } else {
            ImageView.ScaleType.CENTER_CROP
        }
    }

}
