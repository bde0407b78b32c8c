/*
 * Forwards dialog calls to the fragment; showing is skipped when the fragment has no activity, and
 * text updates apply only if a dialog currently exists.
 */
package com.beldanex.fans.biz.tab3

/**
 * Drives the fragment's loading dialog: shows it, updates its text and dismisses it.
 */
class BackPackCapacityCallback(private val fragment: FansEngineFragment) : DialogCallback {
    override fun showDialog() {
        fragment.activity?.let { fragment.showLoadingDialog(it, false) }
    }

    override fun showContent(content: String) {
        fragment.dialog?.setMessage(content)
    }

    override fun onCancel() {
        fragment.dismissDialog()
    }
}
