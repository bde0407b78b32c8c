/*
 * Acts on a yes/no answer: true starts the album save behind a cancelable loading dialog, while
 * false only reports the save_video event with code 1002. SaveVideoSuccessAction finishes a video
 * save by closing the loading dialog, showing the success toast and reporting "save_video" with
 * code 0 and the elapsed time.
 */
package com.beldanex.fans.biz.aigc

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog
import kotlinx.coroutines.launch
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
            model.saveVideoToAlbum(activity, markLayout!!, contentId.orEmpty(),
                SaveVideoSuccessAction(model, startTime, progressDialog, activity),
                SaveVideoLaunchAction(model, startTime, progressDialog, activity))
        } else {
            AIGCRepo.reportResult("save_video", 1002, System.currentTimeMillis() - startTime)
        }
    }

}

internal class SaveVideoSuccessAction(
    private val viewModel: AIGCViewModel,
    private val startTime: Long,
    private val progressDialog: Ref.ObjectRef<LoadingDialog?>,
    private val activity: FragmentActivity
) : () -> Unit {

    override fun invoke() {
        viewModel.viewModelScope.launch {
            // The dialog is read through the Ref holder, so it can be assigned after this callback
            // is built. If it is still null, only the toast shows.
            progressDialog.element?.dismiss()
            ToastUtil2.show(activity, activity.getString(R.string.gallery_save_success))
        }
        // The report runs at once on the calling thread, while the dismiss and the toast are
        // queued in the view model's scope.
        AIGCRepo.reportResult("save_video", 0, System.currentTimeMillis() - startTime)
    }

}
