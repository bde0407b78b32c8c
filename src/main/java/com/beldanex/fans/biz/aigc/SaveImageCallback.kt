/*
 * Closes the loading dialog and reports "save_image" with the elapsed milliseconds since
 * startTime, using code 0 on success and 1001 on failure.
 */
package com.beldanex.fans.biz.aigc

import com.beldanex.kui.LoadingDialog

internal class SaveImageCallback(private val progressDialog: LoadingDialog, private val startTime: Long) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        progressDialog.dismiss()
        if (success) {
            AIGCRepo.reportResult("save_image", 0, System.currentTimeMillis() - startTime)
        } else {
            AIGCRepo.reportResult("save_image", 1001, System.currentTimeMillis() - startTime)
        }
    }
}
