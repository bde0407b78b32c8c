/*
 * Runs a single normal AR event on top of DefaultNormalEventFragment, built from an event id and
 * resource flags passed in the argument bundle. It handles render error toasts, script toasts and
 * sharing the same way as InsightCloudRecoFragment. Unlike that fragment, it drops engine results
 * and passes every received dynamic model to doArAddModel after the parent's own handling. The
 * last model result is kept so onDestroyView can pause its download when ArConfig asks for that.
 */
package com.netease.insightar;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightLbsInfo;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.message.Common3dEventMessage;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.Share3dEventMessage;

public class InsightNormalEventFragment extends DefaultNormalEventFragment {

    private static final String TAG = InsightNormalEventFragment.class.getSimpleName();
    /**
     * Holds the last non-null dynamic model result. onDestroyView uses its model name to pause
     * that download.
     */
    private ArInsightDynamicModelResult dynamicModelResult;

    /**
     * Stores the event id under key_event_id, plus the same three resource keys that
     * InsightCloudRecoFragment.newInstance writes.
     */
    @NonNull
    public static InsightNormalEventFragment newInstance(@NonNull String eventPid, boolean isOnlineResource, String localPackagePath, boolean downloadEventOnAll) {
        Bundle args = new Bundle();

        args.putBoolean("key_is_online_resource", isOnlineResource);
        args.putString("key_event_id", eventPid);
        args.putString("key_local_path", localPackagePath);
        args.putBoolean("key_download_event_on_all", downloadEventOnAll);
        InsightNormalEventFragment fragment = new InsightNormalEventFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onArRenderResult(ArInsightRenderResult result) {
        //处理Render异常
        int errorCode = result.getErrorCode();
        String exceptionMessage = result.getExceptionMessage();
        // Only codes 24 and 25 show a toast; every other code is silently ignored.
        switch (errorCode) {
            case 24:
                Toast.makeText(getActivity(), "需要升级客户端", Toast.LENGTH_SHORT).show();
                break;
            case 25:
                Toast.makeText(getActivity(), "内容版本过旧", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onArEngineResult(ArInsightAlgResult result) {
    }

    /**
     * Shows the script name as a toast, or logs and returns when the name is empty or null.
     */
    protected final void executeScripts(@NonNull ExecuteScript3dEventMessage executeScriptMessage) {
        String scriptName = executeScriptMessage.getScriptName();
        if (TextUtils.isEmpty(scriptName)) {
            Logger2.logDebug(TAG, "executeScripts no message to show");
            return;
        }

        showToast(scriptName, true);
    }

    @Override
    protected void on3dMessageExecuteScripts(@NonNull ExecuteScript3dEventMessage executeScriptMessage) {
        executeScripts(executeScriptMessage);
    }

    @Override
    protected void on3dMessageShare(@NonNull Share3dEventMessage shareMessage) {
        // 在这里定制自己分享的shareUtils，例如生成自定义UI的dialog，设置Listener监听用户动作
        // 自己调用share实现的分享
        share(shareMessage);
    }

    @Override
    protected void on3dOtherEventMessage(@NonNull Common3dEventMessage otherMessage) {
    }

    /**
     * 下载动态模型回调, 加载动态模型
     */
    @Override
    protected void onObtainArDynamicModelDataNetworkSucc(ArInsightDynamicModelResult result) {
        // The parent sees the result first, even when it is null. The null check below only guards
        // this class's own handling.
        super.onObtainArDynamicModelDataNetworkSucc(result);
        if (result == null) {
            return;
        }
        this.dynamicModelResult = result;
        String localModelPath = result.getLocalModelPath();
        // The local path is passed on with no empty check, and no download is started here, unlike
        // in InsightCloudRecoFragment.
        doArAddModel(result.getModelName(), localModelPath);
    }

    @Override
    public ArInsightLbsInfo getInsightLbsInfo() {
        return super.getInsightLbsInfo();
    }

    /**
     * fragmentDestroy 的时候pause下载, 并且设置参数neInsightDownloadPauseOnDestory为true 且非云识别模式的时候才会
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Same condition as in InsightCloudRecoFragment: the config flag must be set and the
        // fragment must not be in cloud mode.
        if (ArConfig.getInstance().isDownloadPauseOnDestroy() && !isCloudMode()) {
            NEArInsight.pauseNormalEventDownload(getEventID());
            if (dynamicModelResult != null) {
                NEArInsight.pauseDynamicModelDownload(getEventID(), dynamicModelResult.getModelName());
            }
        }
    }
}
