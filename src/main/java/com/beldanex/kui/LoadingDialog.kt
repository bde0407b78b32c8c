/*
 * The kit's loading dialog for screens that build it step by step: made with a context, optionally
 * dimmed less, then built and shown. It is the kit's ProgressDialog (not cancelable by default).
 */
package com.beldanex.kui

import android.content.Context
import android.widget.TextView
import com.beldanex.fans.R

class LoadingDialog(context: Context) : ProgressDialog(context) {

    fun setDimAmount(amount: Float) {
        window?.setDimAmount(amount)
    }

    fun build(): LoadingDialog = this

    /** The text under the spinner, e.g. a download's progress. */
    fun setMessage(message: String) {
        findViewById<TextView>(R.id.progress_description)?.text = message
    }
}
