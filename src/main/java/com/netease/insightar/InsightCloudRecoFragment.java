/*
 * Runs the cloud-recognition AR screen on top of DefaultCloudRecoFragment and always switches the
 * cloud recognition service on. When the 3D engine reports a recognized cloud event and a network
 * is available, it hides the scan blur view. It then either shows a reusable
 * CloudEventSelectWindow, if ArConfig's cloud window flag is set, or hands the event back to the
 * parent. Script messages become toasts, share messages go straight to share, and render error
 * codes 24 and 25 become short toasts. The last dynamic model result is kept in a field so
 * onDestroyView can pause that model's download along with the event download.
 */
package com.netease.insightar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.insightar.base.util.Logger2;
import com.netease.insightar.base.util.NetworkUtils2;
import com.netease.insightar.commonbase.widgets.customview.CloudEventSelectWindow;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightLbsInfo;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.message.Common3dEventMessage;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.Share3dEventMessage;

public final class InsightCloudRecoFragment extends DefaultCloudRecoFragment {

    private static final String TAG = InsightCloudRecoFragment.class.getSimpleName();
    /**
     * Last dynamic model result from onObtainArDynamicModelDataNetworkSucc. It is null until the
     * first non-null result, and onDestroyView reads its model name to pause that download.
     */
    private ArInsightDynamicModelResult dynamicModelResult;

    /**
     * Sets an empty argument bundle, so none of the keys written by the three-argument factory are
     * present.
     */
    public static InsightCloudRecoFragment newInstance() {

        Bundle args = new Bundle();

        InsightCloudRecoFragment fragment = new InsightCloudRecoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the resource flags under the same string keys that
     * InsightNormalEventFragment.newInstance uses, but with no key_event_id entry.
     */
    public static InsightCloudRecoFragment newInstance(boolean isOnlineResource, String localPackagePath, boolean downloadEventOnAll) {
        Bundle args = new Bundle();
        args.putBoolean("key_is_online_resource", isOnlineResource);
        args.putString("key_local_path", localPackagePath);
        args.putBoolean("key_download_event_on_all", downloadEventOnAll);
        InsightCloudRecoFragment fragment = new InsightCloudRecoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean activateCloudRecognitionService() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 云识别业务下，解析到索引时，会通过此方法回调，在这里可以指定自己的UI显示，可以参考默认模式看差异
     */
    @Override
    protected void on3dMessageCloudModeEventRecognized(String cloudEventID) {
        // An empty id or a missing network ends the callback after a log line, before
        // setScanBlurViewInvisible, so the scan overlay stays as it was.
        if (TextUtils.isEmpty(cloudEventID)) {
            Logger2.logInfo(TAG, "3d engine message pid is null");
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            Logger2.logInfo(TAG, "3d engine message, has pid, but no network");
            return;
        }

        setScanBlurViewInvisible();
        //增加业务都自己定义UI的实现，在此处增加即可，否则简单处理，统一交由默认处理
        if (ArConfig.getInstance().isCloudWindowEnabled()) {   //使用自定义
            // The window and its listener are built only on the first recognition, so both keep
            // that first cloudEventID for as long as mSelectWindow is non-null.
            if (mSelectWindow == null) {
                mSelectWindow = new CloudEventSelectWindow(getActivity(), cloudEventID, new CloudEventSelectWindow.OnEventSelectListener() {
                    @Override
                    public void onEventSelected(String eventID, boolean isCloudEvent, String belongEventID) {
                        // Picking the cloud entry loads normal event data for the recognized cloud
                        // id. Any other entry shows the picked eventID with its belongEventID
                        // through doArShowView, passing false.
                        if (isCloudEvent) {
                            // 切换到底层事件
                            obtainArNormalEventData(cloudEventID);
                        } else {
                            //把底层事件pid 传出去
                            doArShowView(eventID, belongEventID, false);
                        }
                    }
                });
            }
            // Returning while the window is visible keeps repeated recognitions of the same target
            // from calling showWindow again.
            if (mSelectWindow.isShowing()) {
                return;
            }
            mSelectWindow.showWindow();
        } else {
            super.on3dMessageCloudModeEventRecognized(cloudEventID);
        }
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
    protected boolean isShowDownloadProgress() {
        // Always true, with no check of any setting.
        return true;
    }

    @Override
    protected void on3dOtherEventMessage(@NonNull Common3dEventMessage otherMessage) {
    }

    @Override
    public void onArRenderResult(ArInsightRenderResult result) {
        //处理Render异常
        int errorCode = result.getErrorCode();
        String exceptionMessage = result.getExceptionMessage();
        // Only codes 24 and 25 produce a toast. Any other code, and the exception message read
        // above, produce no visible effect.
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
        //增加监听，自定义其他业务处理
        super.onArEngineResult(result);
    }

    /**
     * Shows the script name as a toast. An empty or null name logs at debug level and shows
     * nothing.
     */
    protected final void executeScripts(@NonNull ExecuteScript3dEventMessage executeScriptMessage) {
        String scriptName = executeScriptMessage.getScriptName();
        if (TextUtils.isEmpty(scriptName)) {
            Logger2.logDebug(TAG, "executeScripts no message to show");
            return;
        }

        showToast(scriptName, true);
    }

    /**
     * 下载动态模型回调, 加载动态模型
     */
    @Override
    protected void onObtainArDynamicModelDataNetworkSucc(ArInsightDynamicModelResult result) {
        // A null result is ignored, and the field keeps whatever result it held before.
        if (result == null) {
            return;
        }
        this.dynamicModelResult = result;
        String localModelPath = result.getLocalModelPath();
        // A non-empty local path means the model is on disk and is added at once. An empty path
        // sends the result to obtainArDownloadDynamicModelData instead.
        if (!TextUtils.isEmpty(localModelPath)) {
            doArAddModel(result.getModelName(), localModelPath);
        } else {
            obtainArDownloadDynamicModelData(result);
        }
    }

    @Override
    public ArInsightLbsInfo getInsightLbsInfo() {
        // Returns the parent's value unchanged.
        return super.getInsightLbsInfo();
    }

    /**
     * fragmentDestroy 的时候pause下载, 并且设置参数neInsightDownloadPauseOnDestory为true 且非云识别模式的时候才会
     */
    @Override
    public void onDestroyView() {
        // Pausing happens only when ArConfig's pause-on-destroy flag is set and isCloudMode() is
        // false; otherwise downloads are left running.
        super.onDestroyView();
        if (ArConfig.getInstance().isDownloadPauseOnDestroy() && !isCloudMode()) {
            NEArInsight.pauseNormalEventDownload(getEventID());
            // The model download is paused only if a result was received. The model name is passed
            // as the identifier to pause.
            if (dynamicModelResult != null) {
                NEArInsight.pauseDynamicModelDownload(getEventID(), dynamicModelResult.getModelName());

            }
        }
    }

}
