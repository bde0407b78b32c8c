/*
 * Acts on a yes/no answer: true starts the album save behind a cancelable loading dialog, while
 * false only reports the save_video event with code 1002.
 */
package com.beldanex.fans.biz.aigc

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.beldanex.kui.LoadingDialog

import kotlin.jvm.internal.Ref

class SaveVideoCallback(
    val progressDialog: Ref.ObjectRef<LoadingDialog?>,
    val activity: FragmentActivity,
    val model: AIGCViewModel,
    val markLayout: View?,
    val contentId: String?,
    val startTime: Long,
) : (Boolean?) -> Unit {
    override fun invoke(it: Boolean?) {
        if (it!!) {
            // The dialog is stored in the shared Ref so that both actions passed below, which hold
            // the same Ref, can dismiss this dialog later.
            progressDialog.element = LoadingDialog(activity)
            progressDialog.element?.setCancelable(true)
            progressDialog.element?.show()
            model.startVideoAlbumSave(activity, markLayout, contentId,
                SaveVideoSuccessAction(model, startTime, progressDialog, activity),
                SaveVideoLaunchAction(model, startTime, progressDialog, activity))
        } else {
            AIGCRepo.reportResult("save_video", 1002, System.currentTimeMillis() - startTime)
        }
    }

}
