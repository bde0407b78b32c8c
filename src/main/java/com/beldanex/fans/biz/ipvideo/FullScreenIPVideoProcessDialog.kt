/*
 * Shows a processing dialog with a green ring and a percentage label that callers update as the
 * work goes on. The binding is created in initView, so updateProgress does nothing before the view
 * exists.
 */
package com.beldanex.fans.biz.ipvideo

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.beldanex.fans.R
import com.beldanex.kui.DensityUtils as DisplayUtils
import com.beldanex.fans.uiwidget.dialog.FansDialog
import databinding.DialogFullScreenIpVideoProcessingBinding

class FullScreenIPVideoProcessDialog : FansDialog() {

    private var binding: DialogFullScreenIpVideoProcessingBinding? = null

    @SuppressLint("SetTextI18n")
    fun updateProgress(progress: Int) {
        binding?.apply {
            progressBar.setProgress(progress)
            // For progress 42 the label reads "42%", and values are shown as given, with no
            // clamping.
            progressText.text = progress.toString()+"%"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.StandardShareDialog)
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_full_screen_ip_video_processing
    }

    override fun initView(view: View?) {
        binding = DialogFullScreenIpVideoProcessingBinding.bind(view!!)
        binding?.apply {
            progressBar.apply {
                setProgressColor(Color.parseColor("#85DE85"))
                setMax(100)
                // Setting the stroke width through setStockWidth also recomputes the ring bounds
                // and redraws the ring.
                setStockWidth(DisplayUtils.dp2px(4f))
            }
        }
    }

    override fun setupViews() {

    }
    override fun setupData() {

    }

}
