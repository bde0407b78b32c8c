/*
 * Implements CGPaasUTProtocol by passing calls to one CGSLSAnalyticsService that the constructor
 * creates for the given bizId. Construction initializes that service with the app context and at
 * once generates an init-chain ID, so init events carry a chainId from the start. trackCustomEvent
 * adds the extra global params and the common args into the caller's args and commits the result
 * under the "alicgPaaS" event group; the other methods pass their arguments straight through.
 */
package com.alibaba.cloudgame.base.analytics;

import com.alibaba.cloudgame.base.analytics.impl.sls.CGSLSAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.utils.ContextUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CGPaasAnalyticsAdapter implements CGPaasUTProtocol {
    private final String                    TAG = "CGPaasAnalyticsAdapter";
    private CGSLSAnalyticsService mBaseCGAnalyticsService;
    private String               bizId;

    public CGPaasAnalyticsAdapter(String aliyunCABizId, String sdkVersion) {
        bizId = aliyunCABizId;
        LogUtil.e(TAG, "begin initAnalyticsService bizId=" + bizId);
        initAnalyticsService(aliyunCABizId,sdkVersion);
    }

    private void initAnalyticsService(String aliyunCABizId, String sdkVersion) {
        mBaseCGAnalyticsService = new CGSLSAnalyticsService();
        // Both callbacks are empty, so the outcome of init is not acted on here.
        mBaseCGAnalyticsService.init(ContextUtil.getContext(), aliyunCABizId, sdkVersion, new BaseCGAnalyticsService.OnInitListener() {
            @Override
            public void initFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void initSuccess() {

            }
        });
        // Runs after init so the generated chain ID starts with the real utdid and not "unknown".
        mBaseCGAnalyticsService.putChainId(BaseCGAnalyticsService.CHAIN_TYPE_INIT);
    }

    @Override
    public void putChainId(String chainType, String chainId) {
        mBaseCGAnalyticsService.putChainId(chainType, chainId);
    }

    @Override
    public void trackCustomEvent(String chainType, String eventName, String entity, Map<String, Object> args) {
        HashMap<String, Object> paramMap = new HashMap<>();
        // A null args gets a new map. A non-null one is changed in place, so the caller sees the
        // added keys afterwards.
        if (args == null) {
            args = new HashMap<>();
        }
        CGReportExtraInfoProtocol protocol = CloudGameService.getMultipInstanceService(bizId, CGReportExtraInfoProtocol.class);
        if (protocol != null) {
            // Global params go in first; common args added later overwrite any key they share,
            // such as chainId.
            args.putAll(protocol.getGloabalParams());
        }

        paramMap.put("entity", entity);
        // paramMap holds the same args object, so the putAll below still shows up in the payload
        // sent as {"entity": ..., "args": ...}.
        paramMap.put("args", args);
        // Every tracked event uses up a new recordId through getNormalArgs.
        args.putAll(mBaseCGAnalyticsService.getNormalArgs(chainType));
        mBaseCGAnalyticsService.commitEvent("alicgPaaS", eventName, paramMap);
    }

    @Override
    public void putChainId(String chainType) {
        mBaseCGAnalyticsService.putChainId(chainType);
    }

    @Override
    public String getChainId(String chainType) {
        return mBaseCGAnalyticsService.getChainId(chainType);
    }

    @Override
    public String getChainIdType() {
        return mBaseCGAnalyticsService.getChainIdType();
    }

    @Override
    public com.alibaba.fastjson.JSONObject getSlsArgsMap() {
        return mBaseCGAnalyticsService.getSlsArgsMap();
    }

    @Override
    public void refreshAppKey(String appKey) {
        mBaseCGAnalyticsService.refreshAppKey(appKey);
    }

    @Override
    public void setGameId(String gameId) {
        mBaseCGAnalyticsService.setGameId(gameId);
    }

    @Override
    public void setGuid(String gui) {
        mBaseCGAnalyticsService.setGuid(gui);
    }

    @Override
    public void setTrafficUid(int trafficUid) {
        mBaseCGAnalyticsService.setTrafficUid(trafficUid);
    }
}
