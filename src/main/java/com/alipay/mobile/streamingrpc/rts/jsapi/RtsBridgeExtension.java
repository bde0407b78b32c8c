/*
 * Exposes streaming-service operations to page JavaScript as bridge actions, all run on the
 * NETWORK executor. Each action reads its JSON parameters, converts them with RtsUtils, calls the
 * service from RtsServiceFactory for the given rtsType, and answers with an object of the form
 * {callbackType, data: {ret}}. RtsConnect, RtsCreate and RtsJoin also pass in an RtsEventHandler
 * that holds the same BridgeCallback and Page, so later service events go back to that caller. The
 * remaining actions answer at once through a returned BridgeResponse.
 */
package com.alipay.mobile.streamingrpc.rts.jsapi;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.NativeActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.RtsStateType;
import com.alipay.mobile.streamingrpc.rts.api.RtsCommonInfo;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.api.RtsServiceFactory;
import com.alipay.mobile.streamingrpc.rts.api.RtsUserInfo;

/**
 * Stateless bridge extension: every action gets its service through RtsServiceFactory on each call
 * and keeps no fields beyond the log tag.
 */
public class RtsBridgeExtension implements BridgeExtension {
    private static final String TAG = "RtsBridgeExtension";

    @ActionFilter
    @NativeActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void RtsConnect(@BindingParam(value = "rtsType", required = true) String rtsType,
                           @BindingParam(value = "user", required = true) JSONObject user,
                           @BindingParam(value = "token") String token,
                           @BindingParam(value = "ext") JSONObject ext,
                           @BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        // Only rtsType is logged; the user, token and ext objects are not written to the log.
        LogCatUtil.info(TAG, "[RtsConnect] rtsType = " + rtsType);
        RtsUserInfo userInfo = RtsUtils.getRtsUserInfo(user);
        // token is optional and may be null, and the host target is taken from ext only when ext
        // is present, otherwise null is passed. The handler built here keeps this callback, so
        // events from the connection use it after the immediate result.
        RtsPackage.RtsOpResult opRet = RtsServiceFactory.getRtsService().connect(rtsType, userInfo, new RtsCommonInfo(token, ext == null ? null : ext.getString("target")), new RtsEventHandler(callback, page));
        JSONObject ret = new JSONObject();
        ret.put("ret", opRet.result());
        JSONObject msg = new JSONObject();
        msg.put("callbackType", "connectResult");
        msg.put("data", ret);
        // The second argument is true only when the result is RtsOpResultNone. RtsEventHandler
        // passes true on that same callback for its later events, so the caller keeps receiving
        // them.
        callback.sendJSONResponse(msg, (opRet == RtsPackage.RtsOpResult.RtsOpResultNone));
    }

    @ActionFilter
    @NativeActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void RtsCreate(@BindingParam(value = "rtsType", required = true) String rtsType,
                          @BindingParam(value = "user", required = true) JSONObject user,
                          @BindingParam(value = "enableReplay") int enableReplay,
                          @BindingParam(value = "ext") JSONObject ext,
                          @BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        LogCatUtil.info(TAG, "[RtsCreate] rtsType = " + rtsType);
        // options: 2, plus 1 when replay is enabled
        RtsCommonInfo commonInfo = new RtsCommonInfo((enableReplay > 0 ? 1 : 0) + 2);
        // The user host is set only when ext is given; without ext the RtsCommonInfo keeps
        // whatever the options-only constructor leaves.
        if (ext != null) {
            commonInfo.setUserHost(ext.getString("target"));
        }
        RtsUserInfo userInfo = RtsUtils.getRtsUserInfo(user);
        // Same flow as RtsConnect, but the common info carries the options value instead of a
        // token.
        RtsPackage.RtsOpResult opRet = RtsServiceFactory.getRtsService().create(rtsType, userInfo, commonInfo, new RtsEventHandler(callback, page));
        JSONObject ret = new JSONObject();
        ret.put("ret", opRet.result());
        JSONObject msg = new JSONObject();
        msg.put("callbackType", "createResult");
        msg.put("data", ret);
        callback.sendJSONResponse(msg, (opRet == RtsPackage.RtsOpResult.RtsOpResultNone));
    }

    @ActionFilter
    @NativeActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void RtsJoin(@BindingParam(value = "rtsType", required = true) String rtsType,
                        @BindingParam(value = "user", required = true) JSONObject user,
                        @BindingParam(value = "meeting", required = true) JSONObject meeting,
                        @BindingParam(value = "ext") JSONObject ext,
                        @BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        LogCatUtil.info(TAG, "[RtsJoin] rtsType = " + rtsType);
        RtsUserInfo userInfo = RtsUtils.getRtsUserInfo(user);
        // The token and message-id range come from the meeting object, and getRtsCommonInfo always
        // sets options to 2. Join therefore never adds the replay bit that RtsCreate can add.
        RtsCommonInfo commonInfo = RtsUtils.getRtsCommonInfo(meeting);
        if (ext != null) {
            commonInfo.setUserHost(ext.getString("target"));
        }
        // The result is reported as "joinResult", with the same keep condition as connect and
        // create.
        RtsPackage.RtsOpResult opRet = RtsServiceFactory.getRtsService().join(rtsType, userInfo, commonInfo, new RtsEventHandler(callback, page));
        JSONObject ret = new JSONObject();
        ret.put("ret", opRet.result());
        JSONObject msg = new JSONObject();
        msg.put("callbackType", "joinResult");
        msg.put("data", ret);
        callback.sendJSONResponse(msg, (opRet == RtsPackage.RtsOpResult.RtsOpResultNone));
    }

    @ActionFilter
    @NativeActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse RtsLeave(@BindingParam(value = "rtsType", required = true) String rtsType) {
        LogCatUtil.info(TAG, "[RtsLeave] rtsType = " + rtsType);
        // Any outcome of leave is ignored, and the action always reports BridgeResponse.SUCCESS.
        RtsServiceFactory.getRtsService().leave(rtsType);
        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @NativeActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse RtsSend(@BindingParam(value = "rtsType", required = true) String rtsType,
                                  @BindingParam(value = "msg", required = true) JSONObject msg) {
        LogCatUtil.info(TAG, "[RtsSend] rtsType = " + rtsType);
        RtsMessage rtsMessage = RtsUtils.getRtsMessage(msg);
        // The message is built from the JSON fields prio, type, remote_id, payload_type, payload
        // and biz_id.
        RtsPackage.RtsOpResult opRet = RtsServiceFactory.getRtsService().send(rtsType, rtsMessage);
        JSONObject ret = new JSONObject();
        ret.put("ret", opRet.result());
        JSONObject res = new JSONObject();
        res.put("callbackType", "sendResult");
        res.put("data", ret);
        // With AutoCallback the returned BridgeResponse is the reply, so this action never touches
        // a stored callback.
        return new BridgeResponse(res);
    }

    @ActionFilter
    @NativeActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse RtsState(@BindingParam(value = "type", required = true) String rtsType) {
        LogCatUtil.info(TAG, "[RtsState] rtsType = " + rtsType);
        RtsStateType state = RtsServiceFactory.getRtsService().state(rtsType);
        JSONObject ret = new JSONObject();
        // The numeric value of the RtsStateType is reported, not its name.
        ret.put("ret", state.value());
        JSONObject res = new JSONObject();
        res.put("callbackType", "stateResult");
        res.put("data", ret);
        return new BridgeResponse(res);
    }

    @ActionFilter
    @NativeActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse RtsSub(@BindingParam(value = "rtsType", required = true) String rtsType,
                                 @BindingParam(value = "subTopic", required = true) String subTopic) {
        LogCatUtil.info(TAG, "[RtsSub] rtsType = " + rtsType + ",topic=" + subTopic);
        // The subscribe call passes null for its last two arguments. ret reflects only the
        // immediate result of this call.
        RtsPackage.RtsOpResult opRet = RtsServiceFactory.getRtsService().subscribe(rtsType, subTopic, null, null);
        JSONObject ret = new JSONObject();
        ret.put("ret", opRet.result());
        JSONObject res = new JSONObject();
        res.put("callbackType", "subResult");
        res.put("data", ret);
        return new BridgeResponse(res);
    }

    @ActionFilter
    @NativeActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse RtsUnsub(@BindingParam(value = "rtsType", required = true) String rtsType,
                                   @BindingParam(value = "unsubTopic", required = true) String unsubTopic) {
        LogCatUtil.info(TAG, "[RtsUnsub] rtsType = " + rtsType + ",topic=" + unsubTopic);
        // The unsubscribe result is reported as "unsubResult" in the same shape as "subResult".
        RtsPackage.RtsOpResult opRet = RtsServiceFactory.getRtsService().unsubscribe(rtsType, unsubTopic);
        JSONObject ret = new JSONObject();
        ret.put("ret", opRet.result());
        JSONObject res = new JSONObject();
        res.put("callbackType", "unsubResult");
        res.put("data", ret);
        return new BridgeResponse(res);
    }

    @Override
    public void onInitialized() {
        // The lifecycle hooks only log and hold no state to set up or release.
        LogCatUtil.info(TAG, "[onInitialized] call");
    }

    @Override
    public void onFinalized() {
        LogCatUtil.info(TAG, "[onFinalized] call");
    }

    @Override
    public Permission permit() {
        // No Permission object is supplied; null is returned.
        return null;
    }
}
