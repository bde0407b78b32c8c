/*
 * Shows a list footer that switches between a loading indicator, an end message and an error
 * message according to a drag-loading state. Callers drive it through changeLoadingStatus, which
 * stores the state through the private setter of loadingStatus, and that setter does all the view
 * work. initViews builds the child views once at construction, and the footer stays hidden until a
 * state shows it.
 */
package com.beldanex.kui

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.beldanex.fans.R
import com.beldanex.fans.uiwidget.FansLoadingView

class FooterLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * A null value is stored as NORMAL. In NORMAL the whole footer is hidden only while normalGone
     * is true; otherwise child visibility stays as the previous state left it. Any other state
     * changes nothing.
     */
    var loadingStatus: BaseRecyclerView.DragLoadingState? = null
        private set(value) {
            field = value
            when(value) {
                null -> field = BaseRecyclerView.DragLoadingState.NORMAL
                else -> {}
            }
            when(field) {
                BaseRecyclerView.DragLoadingState.LOADING -> {
                    setVisibility(VISIBLE)
                    progressBar?.setVisibility(VISIBLE)
                    endView?.setVisibility(GONE)
                }
                BaseRecyclerView.DragLoadingState.NORMAL -> {
                    if (normalGone) {
                        setVisibility(GONE)
                    }
                }
                BaseRecyclerView.DragLoadingState.END -> {
                    setVisibility(VISIBLE)
                    progressBar?.setVisibility(GONE)
                    endView?.setVisibility(VISIBLE)
                    footerText?.setText(R.string.gallery_has_no_more)
                }
                BaseRecyclerView.DragLoadingState.ERROR -> {
                    setVisibility(VISIBLE)
                    progressBar?.setVisibility(GONE)
                    endView?.setVisibility(VISIBLE)
                    footerText?.setText(Html.fromHtml(context.resources.getString(R.string.gallery_tab3_load_error), null, null))
                }
                else -> {
                }
            }
        }
    var progressBar: FansLoadingView? = null
    var endView: View? = null
    var footerText: TextView? = null
    var normalGone = true

    init {
        setWillNotDraw(false)
        initViews()
    }

    fun initViews() {
        // Inflated with no parent, then attached to this layout below at full width (-1,
        // MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT).
        val footerView = View.inflate(context, R.layout.gallery_footer_view, null)
        progressBar = footerView.findViewById<FansLoadingView>(R.id.pb_loading)
        endView = footerView.findViewById(R.id.ll_end)
        footerText = footerView.findViewById<TextView>(R.id.footer_tv)
        with(footerView) {
            val layoutParams = LinearLayout.LayoutParams(-1, -2)
            addView(this, layoutParams)
        }
        visibility = View.GONE
    }

    @JvmOverloads
    fun changeLoadingStatus(status: BaseRecyclerView.DragLoadingState, desc: String? = null) {
        // The status is applied first so that a non-null desc replaces the default text: ERROR
        // with desc "Retry" ends up showing "Retry", not the error string.
        loadingStatus = status
        if (desc != null) {
            footerText?.setText(desc)
        }
    }
}
