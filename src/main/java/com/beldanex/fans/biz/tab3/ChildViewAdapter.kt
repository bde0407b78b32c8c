/*
 * Binds a list of strings to TextViews built in code and reports taps through a callback. The item
 * at the selected index gets white text and the selected state, and every other item gets dimmed
 * text. The selected index changes only through updateSelectedIndex, which does not refresh any
 * views, so the caller must notify the adapter before the highlight moves.
 */
package com.beldanex.fans.biz.tab3

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.kui.DensityUtils

/**
 * 子项文本的adapter
 */

class ChildViewAdapter(textStrList: List<String>, initIndex: Int) :
        RecyclerView.Adapter<ChildViewAdapter.ViewHolder>() {

    private val items = textStrList
    /**
     * Compared with each bound position, so an index outside 0 until items.size leaves every item
     * unselected.
     */
    private var selectedIndex = initIndex

    /**
     * Receives the position captured when the view was bound.
     */
    var itemClickListener: ((position: Int) -> Unit) ? = null

//---------------------- override ---------------------
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        val textView = holder.itemView as TextView
        textView.text = items[i]

        if (isSelected(i)) {
            textView.setTextColor(Color.WHITE)
            textView.isSelected = true
        } else {
            textView.setTextColor(Color.parseColor("#99FFFFFF"))
            textView.isSelected = false
        }

        // 防抖：点击后 1 秒内不再响应
        textView.setOnClickListener({
            // The view ignores taps until postDelayed turns clicking back on 1000 ms later, so a
            // double tap calls the listener only once.
            textView.isClickable = false
            itemClickListener?.invoke(i)
            textView.postDelayed({
                textView.isClickable = true
            }, 1000)
        })
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): ViewHolder {
        val textView = TextView(group.context)
        textView.setBackgroundResource(R.drawable.gallery_item_ornament_shape)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        // The same values go on both sides: 12 dp for left and right, and 6 dp for top and
        // bottom.
        val widthDp = DensityUtils.dp(12)
        val heightDp = DensityUtils.dp(6)
        textView.setPadding(widthDp, heightDp, widthDp, heightDp)

        // Both dimensions are WRAP_CONTENT, and the margin applies only to the left and
        // right.
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val marginDp = DensityUtils.dp(5)
        lp.setMargins(marginDp, 0, marginDp, 0)
        textView.layoutParams = lp
        return ViewHolder(textView)
    }

//-------------------  method  of public ---------------
    fun updateSelectedIndex(index: Int) {
        // Does not call any notify method, so bound views keep their old colours until they are
        // rebound.
        selectedIndex = index
    }

    //-------------------  method  of private ---------------
    private fun isSelected(position: Int): Boolean {
        return selectedIndex == position
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view){
    }
}
