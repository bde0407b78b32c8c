/*
 * Finishes a video save by closing the loading dialog, showing the success toast and reporting
 * "save_video" with code 0 and the elapsed time.
 */
package com.beldanex.fans.biz.aigc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class SaveVideoCallback(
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
