// Stand-in for the InsightAR SDK's base fragment of a single normal event: reads the event extras,
// loads the event and its dynamic models through NEArInsight and hands each step to a hook.
package com.netease.insightar;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import com.netease.insightar.base.util.NetworkUtils2;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.callback.AbsArInsightDownloadAndDecompress;
import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.callback.OnArInsightResultListener;
import com.netease.insightar.core.ui.base.ArInsightFragment;
import com.netease.insightar.entity.ArInsightAlgResult;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.ArInsightLbsInfo;
import com.netease.insightar.entity.ArInsightRenderResult;
import com.netease.insightar.entity.message.Common3dEventMessage;
import com.netease.insightar.entity.message.ExecuteScript3dEventMessage;
import com.netease.insightar.entity.message.IAr3dEventMessage;
import com.netease.insightar.entity.message.Share3dEventMessage;

public abstract class BaseInsightNormalEventFragment extends ArInsightFragment implements OnArInsightResultListener {

    private boolean loadStarted;

    protected abstract void initView();

    protected abstract void on3dMessageShare(Share3dEventMessage shareMessage);

    protected abstract void on3dMessageExecuteScripts(ExecuteScript3dEventMessage executeScriptMessage);

    protected abstract void on3dMessageLoadModel(String modelName);

    protected void on3dOtherEventMessage(Common3dEventMessage otherMessage) {
    }

    public abstract boolean activateCloudRecognitionService();

    private Bundle args() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    protected String getEventID() {
        return args().getString("key_event_id");
    }

    protected boolean isLocalData() {
        return !args().getBoolean("key_is_online_resource", true);
    }

    protected boolean isArDownloadEventOnAll() {
        return args().getBoolean("key_download_event_on_all", true);
    }

    @Override
    protected boolean isCloudMode() {
        return activateCloudRecognitionService();
    }

    public ArInsightLbsInfo getInsightLbsInfo() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerArInsightListener(this);
        initView();
        if (isPermissionGranted()) {
            startLoad();
        }
    }

    @Override
    protected void onPermissionGranted() {
        startLoad();
    }

    private void startLoad() {
        if (loadStarted) {
            return;
        }
        loadStarted = true;
        if (isCloudMode()) {
            // In cloud mode the event comes from recognition (the engine's reload message).
            return;
        }
        if (isLocalData()) {
            doArShowView(getEventID(), args().getString("key_local_path"), false);
            return;
        }
        NEArInsight.getSingleNormalEventResource(getEventID(), new OnArInsightNetworkDataObtainCallback<ArInsightEventResult>() {
            @Override
            public void onNetworkDataSucc(ArInsightEventResult data) {
                if (!isActivityFinishing()) {
                    onObtainArNormalEventDataNetworkSucc(data);
                }
            }

            @Override
            public void onNetworkDataError(int errCode, String errMsg) {
                if (!isActivityFinishing()) {
                    onObtainArNormalEventDataNetworkError(errCode, errMsg);
                }
            }
        });
    }

    protected String getMobileWarningContent(ArInsightEventResult result) {
        return "当前为非WiFi网络，继续下载将消耗" + Formatter.formatFileSize(getContext(), result.getEventSize()) + "流量";
    }

    protected void obtainArDownloadAnUnzipEventData(ArInsightEventResult result) {
        NEArInsight.downloadAndUnzipNormalEventResource(result, new AbsArInsightDownloadAndDecompress() {
            @Override
            public void onDownloadStart(String resId) {
                onObtainArNormalEventDownloadStart(resId);
            }

            @Override
            public void onDownloadProgress(String resId, int progress) {
                onObtainArNormalEventDownloadProgress(resId, progress);
            }

            @Override
            public void onDownloadPause(String resId) {
            }

            @Override
            public void onDownloadResume(String resId) {
            }

            @Override
            public void onDownloadSucc(String resId) {
                onObtainArNormalEventDownloadSucc(resId);
            }

            @Override
            public void onDownloadError(String resId, int errCode, String errMsg) {
                onObtainArNormalEventDownloadError(resId, errCode, errMsg);
            }

            @Override
            public void unZipStart(String resId) {
                onObtainArNormalEventUnZipStart(resId);
            }

            @Override
            public void unZipEnd(String resId, String path) {
                onObtainArNormalEventDataUnZipEnd(resId, path);
            }
        });
    }

    protected void obtainArDynamicModel(String modelNamePrefix) {
        NEArInsight.getDynamicModelData(getEventID(), modelNamePrefix, new DynamicModelCallback());
    }

    protected void obtainArDynamicModelAndDownloadData(String modelName) {
        NEArInsight.loadDynamicModelData(getEventID(), modelName, new DynamicModelCallback());
    }

    /** Hands a dynamic model's lookup, download and unzip steps to the onObtainArDynamicModel* hooks. */
    protected class DynamicModelCallback extends AbsArInsightDataCallback<ArInsightDynamicModelResult> {
        @Override
        public void onNetworkDataSucc(ArInsightDynamicModelResult data) {
            onObtainArDynamicModelDataNetworkSucc(data);
        }

        @Override
        public void onNetworkDataError(int errCode, String errMsg) {
            onObtainArDynamicModelDataGetError(errCode, errMsg);
        }

        @Override
        public void onDownloadStart(String resId) {
            onObtainArDynamicModelDownloadStart(resId);
        }

        @Override
        public void onDownloadProgress(String resId, int progress) {
            onObtainArDynamicModelDownloadProgress(resId, progress);
        }

        @Override
        public void onDownloadPause(String resId) {
        }

        @Override
        public void onDownloadResume(String resId) {
        }

        @Override
        public void onDownloadSucc(String resId) {
        }

        @Override
        public void onDownloadError(String resId, int errCode, String errMsg) {
            onObtainArDynamicModelDownloadError(resId, errCode, errMsg);
        }

        @Override
        public void unZipStart(String resId) {
        }

        @Override
        public void unZipEnd(String resId, String path) {
            onObtainArDynamicModelDataUnZipEnd(resId, path);
        }
    }

    protected void onObtainArNormalEventDataNetworkSucc(ArInsightEventResult result) {
        if (isArDownloadEventOnAll() || NetworkUtils2.isWifi(getContext())) {
            obtainArDownloadAnUnzipEventData(result);
        }
    }

    protected abstract void onObtainArNormalEventDataNetworkError(int errCode, String errorMsg);

    protected void onObtainArNormalEventUnZipStart(String eventId) {
    }

    protected abstract void onObtainArNormalEventDataUnZipEnd(String eventId, String savePath);

    protected void onObtainArNormalEventDownloadStart(String eventId) {
    }

    protected void onObtainArNormalEventDownloadProgress(String eventId, int progress) {
    }

    protected void onObtainArNormalEventDownloadSucc(String eventId) {
    }

    protected void onObtainArNormalEventDownloadError(String eventId, int errorCode, String errorMessage) {
    }

    protected void onObtainArDynamicModelDataNetworkSucc(ArInsightDynamicModelResult result) {
    }

    protected void onObtainArDynamicModelDataGetError(int errorCode, String error) {
    }

    protected void onObtainArDynamicModelDataUnZipEnd(String modelName, String savedPath) {
    }

    protected void onObtainArDynamicModelDownloadStart(String modelName) {
    }

    protected void onObtainArDynamicModelDownloadProgress(String modelName, int progress) {
    }

    protected void onObtainArDynamicModelDownloadError(String modelName, int errorCode, String errorMessage) {
    }

    /**
     * Hands the share title, text and link to the system share sheet.
     */
    protected void share(Share3dEventMessage shareMessage) {
        if (shareMessage == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareMessage.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage.getDesc() + " " + shareMessage.getUrl());
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onArEngineResult(ArInsightAlgResult result) {
    }

    @Override
    public void onArRenderResult(ArInsightRenderResult result) {
    }

    @Override
    public void on3dEventMessage(IAr3dEventMessage message) {
        if (message instanceof ExecuteScript3dEventMessage) {
            on3dMessageExecuteScripts((ExecuteScript3dEventMessage) message);
        } else if (message instanceof Share3dEventMessage) {
            on3dMessageShare((Share3dEventMessage) message);
        } else if (message instanceof Common3dEventMessage) {
            on3dOtherEventMessage((Common3dEventMessage) message);
        }
    }
}
