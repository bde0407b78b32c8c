/*
 * Shares the dialog Ref and start time with the success action built alongside it, so it dismisses
 * the same dialog that was shown when the save began.
 */
package com.beldanex.fans.biz.aigc

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope

import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

// Failure handler: dismisses the progress dialog, shows an error toast and reports the failure.
class SaveVideoLaunchAction(
    val model: AIGCViewModel,
    val startTime: Long,
    val progressDialog: Ref.ObjectRef<LoadingDialog?>,
    val activity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        model.viewModelScope.launch {
            progressDialog.element?.dismiss()
            ToastUtil2.show(activity, activity.getString(R.string.save_error))
        }
        // Reports code 1001 with the milliseconds elapsed since startTime, without waiting for the
        // launched coroutine.
        AIGCRepo.reportResult("save_video", 1001, System.currentTimeMillis() - startTime)
    }
}
