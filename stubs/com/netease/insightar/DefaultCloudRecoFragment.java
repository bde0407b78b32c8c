// Stand-in for the InsightAR SDK's default cloud recognition screen: the normal event screen with a
// scan overlay; a recognized event (the engine's reload message) loads that event's data.
package com.netease.insightar;

import com.netease.insightar.callback.OnArInsightNetworkDataObtainCallback;
import com.netease.insightar.commonbase.widgets.customview.CloudEventSelectWindow;
import com.netease.insightar.commonbase.widgets.customview.ScanBlurView;
import com.netease.insightar.entity.ArInsightDynamicModelResult;
import com.netease.insightar.entity.ArInsightEventResult;
import com.netease.insightar.entity.message.IAr3dEventMessage;
import com.netease.insightar.entity.message.Reload3dEventMessage;

import android.view.View;

public abstract class DefaultCloudRecoFragment extends DefaultNormalEventFragment {

    protected CloudEventSelectWindow mSelectWindow;

    private ScanBlurView scanBlurView;

    @Override
    protected int getLayoutXml() {
        return R.layout.insight_ar_cloud_reco;
    }

    @Override
    protected void initView() {
        super.initView();
        scanBlurView = findViewById(R.id.scanBlurView);
    }

    protected void setScanBlurViewInvisible() {
        scanBlurView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void on3dEventMessage(IAr3dEventMessage message) {
        if (message instanceof Reload3dEventMessage) {
            on3dMessageCloudModeEventRecognized(((Reload3dEventMessage) message).getPid());
        } else {
            super.on3dEventMessage(message);
        }
    }

    protected void on3dMessageCloudModeEventRecognized(String cloudEventID) {
        setScanBlurViewInvisible();
        obtainArNormalEventData(cloudEventID);
    }

    protected void obtainArNormalEventData(String eventId) {
        NEArInsight.getSingleNormalEventResource(eventId, new OnArInsightNetworkDataObtainCallback<ArInsightEventResult>() {
            @Override
            public void onNetworkDataSucc(ArInsightEventResult data) {
                onObtainArNormalEventDataNetworkSucc(data);
            }

            @Override
            public void onNetworkDataError(int errCode, String errMsg) {
                onObtainArNormalEventDataNetworkError(errCode, errMsg);
            }
        });
    }

    protected void obtainArDownloadDynamicModelData(ArInsightDynamicModelResult result) {
        NEArInsight.downloadDynamicModelData(result, new DynamicModelCallback());
    }
}
