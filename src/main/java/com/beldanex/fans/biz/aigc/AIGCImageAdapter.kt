/*
 * Shows local images in a RecyclerView where one image is selected at a time. setItems wraps each
 * ImgInfo in an ImageItem and marks the first one selected. Binding loads each image through
 * Glide, and BitmapLoadListener rounds its corners. Tapping an unselected image draws its border
 * at once, passes the ImgInfo and position to the callback, then clears the old selection through
 * updateCheckedState.
 */
package com.beldanex.fans.biz.aigc

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.aigc.meta.ImgInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.beldanex.fans.foundation.logger.SpmTracker

class AIGCImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setItems receives a non-null list; getItemCount reports zero while it is
     * null.
     */
    private var items: List<ImageItem>? = null
    private var onItemClickListener: ((ImgInfo, Int) -> Unit)? = null

    /**
     * Marks the given position checked without notifying it, since the tapped view already shows
     * its border, and redraws only items that lose their check. For example, with item 0 checked
     * and a tap on item 2, item 2 is set, item 0 is cleared and only position 0 is redrawn.
     */
    fun updateCheckedState(position: Int) {
        items?.forEachIndexed { i, imageItem ->
            if (i == position) {
                imageItem.checked = true
            } else {
                if (imageItem.checked) {
                    imageItem.checked = false
                    notifyItemChanged(i)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: MutableList<ImgInfo>?) {
        // A null list is ignored, and the current items stay in place.
        if (list == null) {
            return
        }
        items = list.mapIndexed { i, info ->
            if (i == 0) {
                ImageItem(info, true)
            } else {
                ImageItem(info, false)
            }
        }

        if (items.isNullOrEmpty()) {
            notifyDataSetChanged()
            return
        }
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ImageViewHolder
        val localPath = items?.get(position)?.imgInfo?.localPath
        val checked = items?.get(position)?.checked ?: false
        SpmTracker.setSpm(viewHolder.itemView, "a2811.b63777.c336201.d382293")

        Glide.with(viewHolder.itemView.context)
            .asBitmap()
            .load(localPath)
            .addListener(BitmapLoadListener(
                    viewHolder,
                    holder
            ))
            .into(holder.imageView)

        if (checked) {
            holder.imageView.setBackgroundResource(R.drawable.shape_rounded_border_2)
            holder.checkedView.visibility = View.VISIBLE
        } else {
            holder.imageView.setBackgroundResource(R.drawable.shape_rounded_border)
            holder.checkedView.visibility = View.GONE
        }

        holder.imageView.setOnClickListener {
            // Positions are read at click time from bindingAdapterPosition rather than the bound
            // position, so they stay correct after items move. A tap on the image that is already
            // checked does nothing.
            if (items?.get(viewHolder.bindingAdapterPosition)?.checked == true) {
                return@setOnClickListener
            }
            holder.imageView.setBackgroundResource(R.drawable.shape_rounded_border_2)
            holder.checkedView.visibility = View.VISIBLE
            onItemClickListener?.invoke(items!![viewHolder.bindingAdapterPosition].imgInfo, viewHolder.bindingAdapterPosition)
            updateCheckedState(viewHolder.bindingAdapterPosition)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = View.inflate(
                parent.context,
                R.layout.view_aigc_image,
                null
        )
        return ImageViewHolder(itemView)
    }


    fun setOnItemClickListener(listener: ((ImgInfo, Int) -> Unit)?) {
        onItemClickListener = listener
    }

    /**
     * Puts a rounded copy of the loaded bitmap on the holder's image view itself and returns true,
     * so Glide does not also put the plain bitmap into the target.
     */
    class BitmapLoadListener(
        private val viewHolder: RecyclerView.ViewHolder,
        private val holder: ImageViewHolder
    ) : RequestListener<Bitmap> {
        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            val drawable = RoundedBitmapDrawableFactory.create(viewHolder.itemView.context.resources, resource)
            // Converts 10 dp to pixels and rounds by adding 0.5 before truncating. At density 3.0
            // this gives 30.5, so the radius is 30 px.
            val cornerRadius = 10 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5// 设置圆角大小。
            drawable.cornerRadius = cornerRadius.toInt().toFloat()
            holder.imageView.setImageDrawable(drawable)
            return true
        }

        /**
         * Returning true marks the failure as handled, so the target's own failure handling is not
         * run.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean = true
    }

    class ImageViewHolder(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val checkedView: ImageView = itemView.findViewById(R.id.checked)
    }

    data class ImageItem(
        val imgInfo: ImgInfo,
        var checked: Boolean
    )

}
