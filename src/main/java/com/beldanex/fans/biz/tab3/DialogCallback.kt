/*
 * A progress dialog driven by someone who does not own it: show it, change its text, close it.
 */
package com.beldanex.fans.biz.tab3

interface DialogCallback {
    fun showDialog()
    fun showContent(content: String)
    fun onCancel()
}
