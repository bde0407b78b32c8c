/*
 * Wraps Android runtime permission requests in RxJava Observables that emit one overall granted or
 * denied Boolean. While a system prompt is expected, it shows a localized tips dialog, and after a
 * denial it can show a dialog that leads to app settings. requestEach asks for permissions one at
 * a time and stops at the first denial. requestPermissionGroup asks for all of them at once, after
 * checking that they share one platform permission group. Both store each requested permission
 * name in a key-value store, and isShowPermissionDialog reads that store to tell "never asked"
 * from "denied for good"; remote config flags can skip the custom flow.
 */
package com.beldanex.fans.basic.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.PermissionTipsDialog
import com.beldanex.fans.util.PhoneUtil
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import io.reactivex.Observable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import permissions.PermissionRequester
import com.beldanex.fans.foundation.storage.KvStorage

object PermissionHelper {

    private const val TAG = "PermissionHelper"

    /**
     * 判断所有权限是否属于同一个权限group
     */
    @JvmStatic
    fun isSamePermissionGroup(activity: Activity, vararg permissions: String): Boolean {
        // Any exception, such as getPermissionInfo failing on an unknown permission name, makes
        // the result false.
        kotlin.runCatching {
            val packageManager = activity.packageManager
            var groupId: CharSequence? = null
            permissions.forEach {
                val permissionInfo =
                    packageManager.getPermissionInfo(it, 0)
                // A permission with no group maps to "". The first permission's value sets the
                // reference, and every later permission must match that reference exactly.
                val tempId = permissionInfo.group ?: ""
                if (groupId == null) {
                    groupId = tempId
                } else if (groupId != tempId) {
                    return false
                }
            }
            return true
        }.onFailure {
            return false
        }

        return false
    }

    /**
     * 是否申请过该权限且已拒绝不再提示
     * 第一次请求权限时，shouldShowRequestPermissionRationale() 返回false
     * 点击拒绝且不再提示(dont ask again)，再次请求权限时，shouldShowRequestPermissionRationale() 也会返回false
     * 从第2次开始，没有点击拒绝且不再提示，shouldShowRequestPermissionRationale() 会返回true
     *
     * @return true: 申请过该权限，并且shouldShowRequestPermissionRationale()为false
     *         false: 已授权，或者未申请过，或者shouldShowRequestPermissionRationale()为true
     */
    @JvmStatic
    fun isShowPermissionDialog(activity: Activity, permission: String): Boolean {
        // Checking the grant first means a granted permission is never reported as permanently
        // denied.
        if (allPermissionsGranted(permission)) return false
        // Only the presence of the key matters. Both request methods write an empty value after
        // every result.
        val contains = KvStorage.getStore(TAG).contains(permission)
        logDebug(TAG, "isShowPermissionDialog hasRequested:$contains")
        // True only when the permission was asked for before and the rationale flag is now false,
        // which is the "don't ask again" case described above.
        return contains && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    @JvmStatic
    fun allPermissionsGranted(vararg permissions: String): Boolean {
        // Uses the application context, so no activity is needed. all() on an empty vararg returns
        // true.
        return permissions.all {
            ContextCompat.checkSelfPermission(
                AppContextHolder.getAppContext(), it
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    @MainThread
    @JvmStatic
    fun requestPermissions(activity: FragmentActivity?, vararg permissions: String): Observable<Boolean> {
        return requestEach(activity, *permissions, isShowDeniedDialog = true)
    }

    /**
     * 动态申请权限，对外
     *
     * 返回 true 表示权限申请成功，false 表示申请失败。
     */
    @MainThread
    @JvmStatic
    fun requestEach(
        activity: FragmentActivity?,
        vararg permissions: String,
        isShowDeniedDialog: Boolean = true
    ): Observable<Boolean> {
        // Logging happens before any early return, so degraded, already-granted and
        // invalid-activity calls are all tracked.
        logRequest(activity, permissions, isShowDeniedDialog)

        // 兜底降级方案，直接走系统权限框
        val isDegrade =
            ConfigUtil.getConfig("android_permission_degrade", "false") == "true"
        // The degraded path passes the whole array to PermissionRequester.request, with no tips
        // dialog, denied dialog or storage record. A null activity skips this path and falls
        // through.
        if (isDegrade && activity != null) {
            logDebug(TAG, "request permissions degrade")
            return PermissionRequester(activity).request(*permissions)
        }

        // 提前检测是否所有权限都已经授权
        if (allPermissionsGranted(*permissions)) {
            logDebug(TAG, "request permissions already granted")
            return Observable.just(true) // 全部授权，直接成功
        }

        // A finishing or destroyed activity cannot host the dialogs or the lifecycle-scoped
        // coroutines.
        return if (activity == null || activity.isFinishing || activity.isDestroyed) {
            logDebug(TAG, "request activity isFinishing or isDestroyed")
            Observable.just(false)
        } else {
            val rxPermissions = PermissionRequester(activity)
            rxPermissions.setLogging(true)
            rxPermissions.setGroupRequest(false)

            // One tips dialog instance is shared by every permission in this call. It is shown
            // before each request and dismissed after each result.
            val dialog =
                FansDialog.Builder(PermissionTipsDialog::class.java, activity)
                    .setTag(TAG).setName(TAG).build() as PermissionTipsDialog
            // Exceptions thrown inside the dialog coroutines are only logged, so they never reach
            // the Rx chain or stop a request.
            class RequestErrorHandler :
                AbstractCoroutineContextElement(kotlinx.coroutines.CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(
                    context: CoroutineContext,
                    exception: Throwable
                ) {
                    logDebug(TAG, "requestEach errorHandler:" + exception.message)
                }
            }
            val errorHandler = RequestErrorHandler()
            // concatMap subscribes to one inner request at a time, so system prompts appear in
            // array order, each after the previous result.
            Observable.fromArray(*permissions).concatMap { permission ->
                logDebug(TAG, "requestEach concatMap permission:$permission")
                // With Main.immediate on the main thread, this non-suspending block runs at once,
                // so the tips dialog is up before rxPermissions.requestEach below is called.
                activity.lifecycleScope.launch(Dispatchers.Main.immediate + errorHandler) {
                    val pair =
                        getPermissionTexts(activity, permission, "permission")
                    val title = pair.first
                    val desc = pair.second
                    // The tips dialog appears only when a system prompt is expected: the
                    // permission is not granted and not permanently denied.
                    if (!allPermissionsGranted(permission) && !isShowPermissionDialog(
                            activity,
                            permission
                        )
                    ) {
                        // Missing texts only skip the dialog; the request below still runs.
                        if (title.isNullOrEmpty() || desc.isNullOrEmpty()) return@launch
                        dialog.setTitle(title)
                        dialog.setDesc(desc)
                        dialog.show()
                    }
                }
                rxPermissions.requestEach(permission)
            }.takeUntil { result ->
                logDebug(TAG, "requestEach takeUntil:${result.name} -> ${result.granted}");
                activity.lifecycleScope.launch(Dispatchers.Main.immediate + errorHandler) {
                    // 关闭权限描述弹框
                    if (dialog.isVisible && dialog.isAdded) {
                        dialog.dismiss()
                    }
                }
                // Because the stream stops at the first denial, this dialog appears at most once
                // per call.
                if (!result.granted && isShowDeniedDialog) {
                    showDeniedDialog(activity, result.name)
                }
                // 记录申请过的权限
                KvStorage.getStore(TAG).put(result.name, "")
                // The name is recorded above for every result, granted or not. Returning true on a
                // denial is what ends the stream.
                !result.granted
            }.toList().toObservable()
                .map { list ->
                    val map = mutableMapOf<String, Boolean>()
                    // A permission requested more than once keeps its last result in the tracking
                    // map. The final value is true only if every collected result was granted.
                    list.forEach {
                        map[it.name] = it.granted
                    }
                    trackEventVarargs(TAG, map, activity.javaClass.simpleName)
                    list.all { it.granted }
                }

        }
    }

    /**
     * 动态申请权限，group版本
     *
     * 返回 true 表示权限申请成功，false 表示申请失败。
     */
    @MainThread
    @JvmStatic
    fun requestPermissionGroup(
        activity: FragmentActivity?,
        permissions: Array<String>,
        isShowDeniedDialog: Boolean = true
    ): Observable<Boolean> {
        logRequest(activity, permissions, isShowDeniedDialog)

        // 兜底降级方案，直接走requestEach方案申请多个权限
        val isDegrade =
            ConfigUtil.getConfig("android_permission_group_degrade", "false") == "true"
        // The fallback goes through requestEach, which applies its own degrade flag and checks.
        if (isDegrade) {
            logDebug(TAG, "request permissions group degrade")
            return requestEach(activity, *permissions, isShowDeniedDialog = isShowDeniedDialog)
        }

        // Unlike requestEach, a null or dying activity gives false even when everything is
        // granted. The empty-array check comes before the grant check because
        // allPermissionsGranted() with no arguments would return true.
        return if (activity == null || activity.isFinishing || activity.isDestroyed) {
            logDebug(TAG, "request activity isFinishing or isDestroyed")
            Observable.just(false)
        } else if (permissions.isEmpty()) {
            logDebug(TAG, "request permissions must not empty")
            Observable.just(false)
        } else if (allPermissionsGranted(*permissions)) { // 提前检测是否已经授权
            logDebug(TAG, "request permissions already granted")
            Observable.just(true) // 全部授权，直接成功
        } else {
            // 是否是同一权限Group
            val isSameGroup = isSamePermissionGroup(activity, *permissions)
            // Mixed groups are rejected without requesting anything.
            if (!isSameGroup) {
                logDebug(TAG, "request permissions not a same group")
                return Observable.just(false) // 非同一Group，直接失败
            }

            val rxPermissions = PermissionRequester(activity)
            rxPermissions.setLogging(true)
            rxPermissions.setGroupRequest(true)

            val dialog =
                FansDialog.Builder(PermissionTipsDialog::class.java, activity)
                    .setTag(TAG).setName(TAG).build() as PermissionTipsDialog
            class RequestGroupErrorHandler :
                AbstractCoroutineContextElement(kotlinx.coroutines.CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(
                    context: CoroutineContext,
                    exception: Throwable
                ) {
                    logDebug(TAG, "request errorHandler:" + exception.message)
                }
            }
            val errorHandler = RequestGroupErrorHandler()
            // just(permissions) emits the whole array as a single item, so concatMap runs once and
            // all permissions are requested together.
            Observable.just(permissions).concatMap { permissionList ->
                activity.lifecycleScope.launch(Dispatchers.Main.immediate + errorHandler) {
                    // 申请权限时，用第一个作为代表
                    val pair = getPermissionTexts(
                        activity, permissionList[0], "permission"
                    )
                    val title = pair.first
                    val desc = pair.second
                    // There is no grant or permanent-denial check here, so the tips dialog appears
                    // whenever the first permission's texts exist.
                    if (title.isNullOrEmpty() || desc.isNullOrEmpty()) return@launch
                    dialog.setTitle(title)
                    dialog.setDesc(desc)
                    dialog.show()
                }

                rxPermissions.request(*permissions)
            }.takeUntil { granted ->
                activity.lifecycleScope.launch(Dispatchers.Main.immediate + errorHandler) {
                    // 关闭权限描述弹框
                    if (dialog.isVisible && dialog.isAdded) {
                        dialog.dismiss()
                    }
                }
                // A denial yields one combined Boolean, so the denied dialog uses the first
                // permission's texts.
                if (!granted && isShowDeniedDialog) {
                    showDeniedDialog(activity, permissions[0])
                }
                // Every permission is recorded and tracked with the same combined result.
                val map = mutableMapOf<String, Boolean>()
                permissions.forEach {
                    // 记录申请过的权限
                    KvStorage.getStore(TAG).put(it, "")
                    map[it] = granted
                }
                trackEventVarargs(TAG, map, activity.javaClass.simpleName)
                // Upstream emits only one Boolean, so that value reaches the subscriber unchanged
                // whichever way the predicate goes.
                granted
            }
        }
    }

    /**
     * 获取权限描述的国际化文案
     */
    private fun getPermissionTexts(
        activity: FragmentActivity, permission: String, type: String
    ): Pair<String?, String?> {
        // Derives the resource names from the permission name. Example:
        // "android.permission.CAMERA" becomes "camera", giving "camera_permission_title" and
        // "camera_permission_content", or "camera_denied_title" and "camera_denied_content" when
        // type is "denied".
        val key = permission.substringAfterLast(".").lowercase()
        // getIdentifier returns 0 when no resource matches. getString then throws, and the
        // caller's coroutine exception handler logs it, so no dialog appears.
        val resTitle = activity.resources.getIdentifier(
            "${key}_${type}_title",
            "string",
            activity.packageName
        )
        val resDesc = activity.resources.getIdentifier(
            "${key}_${type}_content",
            "string",
            activity.packageName
        )
        return Pair(activity.resources.getString(resTitle), activity.resources.getString(resDesc))
    }

    /**
     * A null activity launches nothing. Failures inside the coroutine are logged by
     * ShowDeniedErrorHandler.
     */
    private fun showDeniedDialog(activity: FragmentActivity?, permission: String) {
        val errorHandler = ShowDeniedErrorHandler()
        activity?.lifecycleScope?.launch(Dispatchers.Main.immediate + errorHandler) {
            val pair =
                getPermissionTexts(activity, permission, "denied")
            val title = pair.first
            val desc = pair.second
            if (title.isNullOrEmpty() || desc.isNullOrEmpty()) return@launch
            // A new confirm dialog is built on each call, so repeated denials each create their
            // own dialog.
            val dialog = FansDialog.Builder(FansConfirmDialog::class.java, activity)
                .setTag("showDeniedDialog").setName("showDeniedDialog").build() as FansConfirmDialog
            dialog.setTitleStr(title)
                .setContent(desc)
                .setCancelText("知道了")
                .setConfirmText("去设置")
                .setCancelListener {
                    dialog.dismiss()
                }
                .setConfirmListener {
                    // Uses the application context to open the app settings page, where the user
                    // can grant the permission by hand.
                    PhoneUtil.goToAppSetting(AppContextHolder.getAppContext())
                    dialog.dismiss()
                }.show()
        }

    }

    /**
     * Sends one tracking event per request call. "page" is empty when the activity is null.
     */
    private fun logRequest(
        activity: Activity?, permissions: Array<out String>, isShowDeniedDialog: Boolean
    ) {
        trackEventVarargs(
            TAG,
            mapOf(
                "isActivityNull" to (activity == null).toString(),
                "isMainThread" to ThreadUtils.isMainThread().toString(),
                "page" to activity?.javaClass?.simpleName.orEmpty(),
                "permissions" to permissions.joinToString(","),
                "isShowDeniedDialog" to isShowDeniedDialog.toString()
            )
        )
    }

    /**
     * Logs only the exception message, so a failure while building or showing the denied dialog
     * ends that coroutine without crashing the app.
     */
    class ShowDeniedErrorHandler :
        AbstractCoroutineContextElement(kotlinx.coroutines.CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            logDebug(TAG, "showDeniedDialog errorHandler:" + exception.message)
        }
    }

}
