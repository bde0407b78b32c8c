/*
 * Decides whether the MYWeb single WebView kernel may be used in this process, and calls the MYWeb
 * SDK's init, unzip and user-agent helpers through reflection. A one-way downgrade latch is set by
 * markException or markForceDisableSingleKernel. Setting it records a reason and parameters,
 * clears H5Flag.ucReady if markMWSKEnabled ran earlier, and fires the registered callbacks before
 * dropping them. useMYWebSingleKernel reads a scene parameter and answers false once the latch is
 * set or when the value rules the kernel out. Test setters override bundle versions and init
 * state, and resetForTesting clears the latch and the callbacks.
 */
package com.alipay.mobile.nebulamyweb.engine.webview.mywebview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Flag;
import com.alipay.mobile.nebula.appcenter.util.H5AppUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebulamyweb.sdk_shell.MYWebViewInit;
import com.alipay.mobile.nebulamyweb.sdk_shell.util.MYWebConfigUtil;
import com.alipay.mobile.nebulamyweb.util.H5ConfigUtil;
import com.alipay.mobile.nebulax.common.utils.BundleUtils;
import com.alipay.mobile.nebulax.common.utils.ProcessUtils;
import com.alipay.mywebview.sdk.WebView;
import com.alipay.mywebview.sdk.setup.MYWebViewSdkLoader;
import com.mpaas.myweb.api.MYWebInitState;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MYWebViewUtils {

    private static final String TAG = "MYWebView";

    public static final String PARAM_MYWEB_DEV_ENABLED = "myweb_developer_enabled";

    public static final String PARAM_CONTINUE_START_APP = "myweb_continue_start_app";

    public static final String PARAM_MYWEB_HAS_BEEN_TRIED = "myweb_has_been_tried";

    public static final String KEY_MY_RENDER = "MY_RENDER";


    public static final String MYWEBVIEW_BUDNLE_NAME = "mywebview-myweb-core";

    public static final String NEBULAUCSDK_BUNDLE_NAME = "android-phone-wallet-nebulaucsdk";

    public static final String NEBULAUC_BUNDLE_NAME = "android-phone-wallet-nebulauc";

    /**
     * Default when the bundle has no "myweb_single_kernel" entry; shouldMYWebSingleKernelEnabled
     * does not treat it as a disable value, so it falls through to the default branch.
     */
    public static final int MYWEB_SINGLE_KERNEL_UNDEFINED = -1;

    /**
     * 代表强制关闭
     */
    public static final int MYWEB_SINGLE_KERNEL_DISABLED = 0;


    /**
     * Not checked by name in shouldMYWebSingleKernelEnabled; like any value other than DISABLED or
     * MAIN_ENABLED, it reaches the default branch.
     */
    public static final int MYWEB_SINGLE_KERNEL_ALL_ENABLED = 1;


    public static final  int MYWEB_SINGLE_KERNEL_SUB_DISABLED = -2;

    /**
     * 只有在主进程使用单内核
     */
    public static final int MYWEB_SINGLE_KERNEL_MAIN_ENABLED = 2;

    /**
     * One-way latch: once true, useMYWebSingleKernel always returns false and new downgrade
     * callbacks are refused; only resetForTesting sets it back to false.
     */
    private static final AtomicBoolean MARK_DOWNGRADED = new AtomicBoolean(false);

    /**
     * Lets markException log its stack and downgrade only on its first call.
     */
    private static final AtomicBoolean MARK_EXCEPTION = new AtomicBoolean(false);

    public static String sLocalBundleVersionForTest = null;

    public static String sConfigBundleVersion = null;

    /**
     * 单内核是否降级的原因
     */
    private static SingleKernelDowngradeReason sMYWebSingleKernelDowngradeReason = null;

    /**
     * 单内核降级的参数
     */
    private static Map<String, String> sMYWebSingleKernelDowngradeParams = null;

    /**
     * Copy-on-write, so markForceDisableSingleKernel can iterate it while other threads still add
     * callbacks; it is cleared right after firing.
     */
    private static List<MYWebSingleKernelDegradeCallback> sDowngradeCallbacks = new CopyOnWriteArrayList<>();

    /**
     * When non-null, getInitResult returns this value instead of MYWebInitState.sInitResult.
     */
    private static Boolean sMYWebInitResultForTest = null;

    /**
     * When non-null, isInited returns this value instead of MYWebInitState.sIsInited.
     */
    private static Boolean sMYWebIsInitedForTest = null;

    /**
     * 单内核是否曾经启用过
     */
    private static boolean sMYWebSingleKernelOnceEnabled = false;

    /**
     * Cached class; the method itself is still looked up by name through reflection on every call.
     */
    private static Class<?> sMYWebViewConfigUtilsClazz;

    private static Class<?> sMYWebViewInitClazz;


    /**
     * Empty until setAssetDir receives a non-empty path; from then on getAssetDir returns it
     * instead of asking the SDK loader.
     */
    private static String sAssetDir = "";
    private MYWebViewUtils() {
        /** No instantiation **/
    }

    /**
     * Callbacks registered after the latch is set are only logged and never invoked, so a late
     * caller must check isMWSKDowngraded itself.
     */
    public static void addSingleKernelDowngradeCallback(MYWebSingleKernelDegradeCallback singleKernelDegradeCallback){
        if(!MARK_DOWNGRADED.get()){
            sDowngradeCallbacks.add(singleKernelDegradeCallback);
        }else{
            LoggerFactory.getTraceLogger().warn(TAG, "addSingleKernelDowngradeCallback but already downgrade");
        }

    }


    private static void ensureMYWebViewInitClazzInited() {
        try {
            // The SDK fields are read inside the try, so a failure to reach those classes is
            // logged and the field stays null. Callers then fail on getMethod, and their own catch
            // blocks return a fallback.
            if(sMYWebViewInitClazz == null){
                int uint = WebView.RENDERER_PRIORITY_WAIVED;
                String libJsi = MYWebViewInit.LIB_JSI;
                sMYWebViewInitClazz = MYWebViewInit.class;
            }
        }catch(Throwable th){
            H5Log.w(TAG, "ensureMYWebViewInitClazzInited error!", th);
        }
    }

    public static String getAssetDir() {
        try {

            if(!TextUtils.isEmpty(sAssetDir)){
                return sAssetDir;
            }

            Context context = LauncherApplicationAgent.getInstance().getApplicationContext();

            // The SDK result is not stored in sAssetDir, so the lookup runs again on every call
            // until setAssetDir is used; any Throwable yields "".
            File asset = MYWebViewSdkLoader.getUnzipTargetDir(context);
            return asset.getAbsolutePath();
        }catch(Throwable th){
            H5Log.w("MYWeb", "getAssetDir error!", th);
        }

        return "";
    }

    public static String getBundleVersion() {
        // A test override wins even when it is an empty string.
        if (sLocalBundleVersionForTest != null) {
            return sLocalBundleVersionForTest;
        }

        return getBundleVersionByName(MYWEBVIEW_BUDNLE_NAME);
    }

    public static String getBundleVersionByName(String bundleName) {
        return "";
    }

    public static String getConfig(String confKeyName) {

        return H5ConfigUtil.getConfig(confKeyName, "");
    }

    public static String getConfigBundleVersion() {
        // Lazy: if initConfigBundleVersion leaves the field null, this returns null and the next
        // call tries again.
        if (sConfigBundleVersion == null) {
            initConfigBundleVersion();
        }
        return sConfigBundleVersion;
    }

    public static boolean getInitResult() {
        if (sMYWebInitResultForTest != null)
            return sMYWebInitResultForTest;


        // Shared flag that setInitResult writes; it is masked while a test override is set.
        return MYWebInitState.sInitResult;
    }

    public static String getMYWebUserAgent(Context context, boolean forceDefaultUserAgent) {
        try {
            if(sMYWebViewConfigUtilsClazz == null){
                String keyEnableMyRender = MYWebConfigUtil.KEY_ENABLE_MY_RENDER;
                sMYWebViewConfigUtilsClazz = MYWebConfigUtil.class;
            }

            // Invokes the static getMYWebUserAgent on MYWebConfigUtil; a non-String result or any
            // thrown error makes the method return "".
            Method mt = sMYWebViewConfigUtilsClazz.getMethod("getMYWebUserAgent", Context.class, boolean.class);
            Object res = mt.invoke(null, context, forceDefaultUserAgent);
            if(res instanceof String){
                return (String)res;
            }
            H5Log.w(TAG, "Unexpected getMYWebUserAgent");
        }catch(Throwable th){
            H5Log.w(TAG, "getMYWebUserAgent error!", th);
        }
        return "";
    }

    public static String getSingleKernelDowngradeReason() {
        // Returns the enum name, or null when no reason has been recorded or the downgrade was
        // marked with a null reason.
        return sMYWebSingleKernelDowngradeReason != null ? sMYWebSingleKernelDowngradeReason.name() : null;
    }

    public static Map<String, String> getSingleKernelDowngradeParams() {
        return sMYWebSingleKernelDowngradeParams;
    }

    public static String getUCBundleVersion() {
        return getBundleVersionByName(NEBULAUC_BUNDLE_NAME);
    }

    public static String getUCSdkBundleVersion() {
        return getBundleVersionByName(NEBULAUCSDK_BUNDLE_NAME);
    }

    public static boolean hasException() {
        return MARK_EXCEPTION.get();
    }

    private static void initConfigBundleVersion() {

    }

    public static boolean init(Context context) {

        try {
            // Waits for any delayed bundle update before touching SDK classes. A null result fails
            // to unbox and is caught like any other error, so init returns false.
            waitDelayBundleUpdate();
            ensureMYWebViewInitClazzInited();
            Method mt = sMYWebViewInitClazz.getMethod("init", Context.class);
            Object res = mt.invoke(null, context);
            return (Boolean)res;
        }catch(Throwable th){
            LoggerFactory.getTraceLogger().warn(TAG, "init error",  th);
        }

        return false;
    }

    public static boolean isInited() {
        if (sMYWebIsInitedForTest != null)
            return sMYWebIsInitedForTest;

        return MYWebInitState.sIsInited;
    }

    public static boolean isMWSKDowngraded() {
        return MARK_DOWNGRADED.get();
    }

    public static boolean isReusedBundle() {
        // True only when the local version is non-empty and compareVersion ranks the configured
        // version above it; an empty local version always gives false.
        String localVersion = getBundleVersion();
        return !TextUtils.isEmpty(localVersion)
                && H5AppUtil.compareVersion(getConfigBundleVersion(), localVersion) > 0;
    }

    public static boolean isReusedBundleForTest() {
        // Reads both version fields directly, without the lazy config lookup that isReusedBundle
        // goes through.
        return sLocalBundleVersionForTest != null
                && H5AppUtil.compareVersion(sConfigBundleVersion, sLocalBundleVersionForTest) > 0;
    }

    /**
     * 是否XRiver应用
     */
    public static boolean isXRiver(Bundle params) {
        String xriver = BundleUtils.getString(params, "xriver");
        // Matches "YES" in any letter case, such as "yes"; a null value compares unequal and gives
        // false.
        return "YES".equalsIgnoreCase(xriver);
    }

    public static void markException() {
        if (!MARK_EXCEPTION.compareAndSet(false, true)) {
            return;
        }
        // The RuntimeException is only created so the log shows the caller's stack; it is never
        // thrown.
        LoggerFactory.getTraceLogger().warn(TAG, "markDegrade with stack" , new RuntimeException("Just Print"));
        markForceDisableSingleKernel(SingleKernelDowngradeReason.BY_DEGRADE);
    }

    public static void markForceDisableSingleKernel(SingleKernelDowngradeReason reason) {
        markForceDisableSingleKernel(reason, null);
    }

    public static void markForceDisableSingleKernel(SingleKernelDowngradeReason reason, Map<String, String> params){
        /** UC被禁用，不能降级**/
        if(MYWebConfigManager.getInstance().shouldDisableUC()){
            return;
        }

        // The latch is set before any callback runs, so a nested call made from a callback returns
        // early at this check.
        if (!MARK_DOWNGRADED.compareAndSet(false, true)) {
            return;
        }

        // ucReady is reset only if the single kernel had been marked enabled at some point.
        if(sMYWebSingleKernelOnceEnabled && H5Flag.ucReady){
            H5Flag.ucReady = false;
            resetFireUrgentUcInit();
        }

        try {
            // For reason BY_DEGRADE and params {a=1} the message becomes "Just Print!!! reason:
            // BY_DEGRADE. params: a=1,". The try keeps a failure while building or logging it from
            // skipping the steps below.
            StringBuilder sb = new StringBuilder("Just Print!!! reason: ");
            sb.append(reason == null ? "unknown" : reason);
            if(params != null){
                sb.append(". params: ");
                for(Map.Entry<String, String> entry:params.entrySet()){
                    sb.append(entry.getKey());
                    sb.append('=');
                    sb.append(entry.getValue());
                    sb.append(',');
                }
            }
            LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel with stack" , new RuntimeException(sb.toString()));
        }catch(Throwable th){
            LoggerFactory.getTraceLogger().warn(TAG, "markForceDisableSingleKernel unknown reason", th);
        }

        setSingleKernelDowngradeReason(reason, params);

        // Each callback learns whether the kernel was ever enabled; clearing the list afterwards
        // means each callback fires at most once.
        for(MYWebSingleKernelDegradeCallback singleKernelDegradeCallback : sDowngradeCallbacks){
            singleKernelDegradeCallback.onDegrade(sMYWebSingleKernelOnceEnabled, reason);
        }

        sDowngradeCallbacks.clear();
    }


    public static void setAssetDir(String assetDir){
        // Null or empty input is ignored, so the override cannot be cleared through this method.
        if(!TextUtils.isEmpty(assetDir)){
            sAssetDir = assetDir;
        }
    }
    /**
     * 设置单内核禁用的原因
     */
    public static void setSingleKernelDowngradeReason(SingleKernelDowngradeReason reason, Map<String, String> params) {
        // Overwrites the reason and params without touching the latch; the params map is kept by
        // reference.
        sMYWebSingleKernelDowngradeReason = reason;
        sMYWebSingleKernelDowngradeParams = params;
    }

    /**
     * 是否使用单内核
     */
    public static boolean useMYWebSingleKernel(Bundle abParams) {
        /** 是否启用MYWeb取到的值，MYWEB_SINGLE_KERNEL_UNDEFINED代表未获取到**/
        int mYWebSingleKernelEnabled = BundleUtils.getInt(abParams, "myweb_single_kernel", MYWEB_SINGLE_KERNEL_UNDEFINED);

        // Passes default true and markDownGrade false, so this only reports and never sets the
        // latch. For example, value 2 in a sub-process gives false, while value -1 gives true
        // unless the latch is already set.
        return shouldMYWebSingleKernelEnabled(mYWebSingleKernelEnabled, true, false);
    }

    private static boolean shouldMYWebSingleKernelEnabled(int mYWebSingleKernelEnabled, boolean default4MYWebSingleKernelEnabled, boolean markDownGrade){
        // The checks run in a fixed order: explicit disable first, then main-process-only, then
        // the caller's default. The FORCE_DISABLED reason can only come from a false default, and
        // a rejection sets the latch only when markDownGrade is true.
        boolean useMYWebSingleKernel = !MARK_DOWNGRADED.get();

        if(useMYWebSingleKernel){

            SingleKernelDowngradeReason reason;

            if(mYWebSingleKernelEnabled == MYWEB_SINGLE_KERNEL_DISABLED){
                reason = SingleKernelDowngradeReason.BY_CONFIG_FROM_SCENE_PARAMS;
            } else if(mYWebSingleKernelEnabled == MYWEB_SINGLE_KERNEL_MAIN_ENABLED && !ProcessUtils.isMainProcess()){
                /** 只能在主进程使用**/
                reason = SingleKernelDowngradeReason.BY_CONFIG_WITH_IN_SUB_PROCESS;
            } else if(!default4MYWebSingleKernelEnabled){
                reason = SingleKernelDowngradeReason.FORCE_DISABLED_BY_SCENE_PARAMS;
            } else {
                reason = null;
            }

            if(reason != null){
                if(markDownGrade){
                    markForceDisableSingleKernel(reason);
                }
                useMYWebSingleKernel = false;
            }
        }

        return useMYWebSingleKernel;
    }
    private static void resetFireUrgentUcInit(){

    }


    public static void markInited() {
        // Writes the shared state directly; a non-null test override still wins in isInited.
        MYWebInitState.sIsInited = true;
    }

    public static void markMWSKEnabled(){
        // One-way flag. It decides whether a later downgrade resets ucReady, and it is the value
        // passed to the downgrade callbacks.
        sMYWebSingleKernelOnceEnabled = true;
    }

    public static void preUnzipMYWebBundle(Context context) {
        try{
            H5Log.d(TAG,"preUnzipMYWebBundle");
            // Same reflective path as init; the invoke result is ignored and failures are only
            // logged.
            waitDelayBundleUpdate();

            ensureMYWebViewInitClazzInited();

            Method mt = sMYWebViewInitClazz.getMethod("preUnzipMYWebBundle", Context.class);
            mt.invoke(null, context);

        }catch(Throwable th){
            H5Log.w(TAG, "preUnzip MYWeb error!",th);
        }
    }
    /**
     * for Testing
     */
    public static void resetForTesting() {
        // Clears the latch and callbacks so the downgrade path can run again in a later test.
        sMYWebSingleKernelOnceEnabled = false;
        MARK_DOWNGRADED.set(false);
        sDowngradeCallbacks.clear();
            sMYWebInitResultForTest = null;
            sMYWebIsInitedForTest = null;
    }

    public static void setBundleVersionForTest(String version) {
        sLocalBundleVersionForTest = version;
    }

    public static void setConfigBundleVersionForTest(String version) {
        sConfigBundleVersion = version;
    }

    public static void setInitResult(boolean initResult) {
        // Writes the shared state, not the test override, so a non-null override set by
        // setMYWebInitResultForTest still masks this value.
        MYWebInitState.sInitResult = initResult;
    }

    public static void setIsInitedForTesting(boolean isInitedForTest) {
            sMYWebIsInitedForTest = isInitedForTest;
    }

    public static void setMYWebInitResultForTest(boolean mywebInitResultForTest) {
        sMYWebInitResultForTest = mywebInitResultForTest;
    }

    public static void waitDelayBundleUpdate() {
    }

    public static String getBundleVersionForTest(){
        return sLocalBundleVersionForTest;
    }
}
