/*
 * Defines the default behaviour of a session state for one RTS meeting type; concrete states
 * extend it and override only the events they handle. The hooks that build outgoing commands (app
 * and biz status, leave, send, message, subscribe, unsubscribe) return null by default, so a state
 * that does not override them produces no command. The hooks for server responses map each
 * response to the next RtsStateType: success gives SessionStateignore, failure gives
 * SessionStateError, and close or kick-out give SessionStateOffline. onFinish holds the shared
 * rule that turns a finish error, foreground state and login outcome into a true or false answer.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.io.grpc.Status;
import com.alipay.mobile.streamingrpc.io.stub.AuthUtils;
import com.alipay.mobile.streamingrpc.io.stub.RtsCommonUtils;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdAppStatusChange;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdBizStatusChange;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdClientMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCloseMeeting;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdJoinMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdKickOut;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdLeave;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReJoinRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerAck;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeRes;

import java.util.List;

public abstract class RtsSessionStateBase {

    private final static String TAG = "RtsSessionStateBase";
    /**
     * Fixed at construction; subclasses read it through getMeetingType to decide which acks they
     * must wait for.
     */
    private final RtsMeetingType meetingType;

    public RtsSessionStateBase(RtsMeetingType type) {
        meetingType = type;
    }

    /**
     * Used as the label in every log line written by the default handlers.
     */
    public abstract String stateName();

    public RtsCmdAppStatusChange onAppStatusChange(boolean isActive) {
        return null;
    }

    public RtsCmdBizStatusChange onBizStatusChange(String bizStatus) {
        return null;
    }

    /**
     * Any close-meeting command takes the session to SessionStateOffline, whatever its content,
     * unless a subclass overrides this.
     */
    public RtsStateType onCloseMeeting(RtsCmdCloseMeeting closeMeeting) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onCloseMeeting, no handler");
        return RtsStateType.SessionStateOffline;
    }

    public RtsStateType onConnectRes(RtsCmdConnectRes connAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onConnectRes, no handler, suc=" + connAck.success +", code=" + connAck.result_code);
        // A successful ack in a state that does not override this changes nothing
        // (SessionStateignore), and a failed one is always SessionStateError; the create, join,
        // reconnect and rejoin handlers below follow the same rule.
        if (connAck.success) {
            return RtsStateType.SessionStateignore;
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    public RtsCmdLeave onLeave() {
        LogCatUtil.info(TAG, "["+ stateName() +"] onLeave, no handler");
        return null;
    }

    public RtsCmdServerMsg onMessage(RtsCmdServerMsg servPush) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onMessage, no handler, max_msg_id=" + servPush.max_msg_id);
        return null;
    }

    public RtsCmdClientMsg onMessageRes(RtsCmdServerAck servAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onMessageRes, no handler, syncPoint=" + servAck.sync_point);
        return null;
    }

    public RtsStateType onCreateRes(RtsCmdCreateMeetingRes createMeetingAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onCreateRes, no handler, suc=" + createMeetingAck.success
                      + ", meetingID=" + createMeetingAck.meeting_id);
        if (createMeetingAck.success){
            return RtsStateType.SessionStateignore;
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    /**
     * The foreground flag is read fresh from RtsCommonUtils on each call, so the same error can
     * give different answers as the app moves between foreground and background.
     */
    public boolean onFinish(int error, int reConnCount, boolean fgLogin, boolean smallWindow) {
        boolean isFg = RtsCommonUtils.isInForeground();
        LogCatUtil.info(TAG, "["+ stateName() +"] onFinish, no handler, error=" + error
                      + ",reConnCnt=" + reConnCount + ",fgLogin=" + fgLogin + ",isFg=" + isFg + ",isSmallWindow=" + smallWindow);
        // For UNAUTHENTICATED after at least one reconnect while in background, the method returns
        // true without trying to log in. Otherwise it calls doLogin, passing true only when both
        // isFg and fgLogin hold, and returns true exactly when doLogin returns false. Example:
        // reConnCount 0 in background calls doLogin(false), and a false result from it returns
        // true.
        if (error == Status.Code.UNAUTHENTICATED.value()) {
            if (reConnCount != 0 && !isFg) {
                return true;
            } else {
                return (! AuthUtils.doLogin(isFg && fgLogin));
            }
        } else if (error == Status.Code.PERMISSION_DENIED.value()) {
            // PERMISSION_DENIED returns true in both foreground and background, with no login
            // attempt.
            return true;
        } else if (error != Status.Code.OK.value() && !isFg && !smallWindow) {
            LogCatUtil.info(TAG, "["+ stateName() +"] onFinish, no handler, error in background");
            return true;
        } else {
            // Reached for OK, or for an error in foreground or with a small window.
            return false;
        }
    }

    public RtsMeetingType getMeetingType() {
        return meetingType;
    }

    public RtsStateType onJoinRes(RtsCmdJoinMeetingRes joinMeetingAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onJoinRes, no handler, suc=" + joinMeetingAck.success + ", code=" + joinMeetingAck.result_code);
        if (joinMeetingAck.success) {
            return RtsStateType.SessionStateignore;
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    /**
     * The kick-out command's fields are not read; any kick-out ends in SessionStateOffline.
     */
    public RtsStateType onKickOut(RtsCmdKickOut localStatusUpdate) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onKickOut, no handler");
        return RtsStateType.SessionStateOffline;
    }

    public RtsCmdClientMsg onSend(RtsMessage msg) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onSend, no handler");
        return null;
    }

    public RtsStateType onReconnectRes(RtsCmdReConnectRes reConnAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onReconnectRes, no handler, suc=" + reConnAck.success
                      + ", code=" + reConnAck.result_code
                      + ",lowSync=" + reConnAck.low_priority_sync_point
                      + ",highSync=" + reConnAck.high_priority_sync_point);
        if (reConnAck.success){
            return RtsStateType.SessionStateignore;
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    public RtsStateType onRejoinRes(RtsCmdReJoinRes reJoinAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onRejoinRes, no handler, suc=" + reJoinAck.success +", code=" + reJoinAck.result_code
                       + ",lowSync=" + reJoinAck.low_priority_sync_point
                       + ",highSync=" + reJoinAck.high_priority_sync_point);
        if (reJoinAck.success) {
            return RtsStateType.SessionStateignore;
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    public RtsCmdSubscribeReq onSub(final String topicName, final List<String> payloadTypes) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onSub, no handler ,topic=" + topicName + ",payloadTypes=" + payloadTypes);
        return null;
    }

    public RtsStateType onSubRes(RtsCmdSubscribeRes subRes) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onSubRes, default handler,topic=" + subRes.topic_name + ",suc=" + subRes.success + ",result=" + subRes.result_code);
        // Subscription results never change state here, even when success is false; the result is
        // only logged.
        return RtsStateType.SessionStateignore;
    }

    public RtsCmdUnsubscribeReq onUnsub(final String topicName) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onUnsub, no handler,topic=" + topicName);
        return null;
    }

    public RtsStateType onUnsubRes(RtsCmdUnsubscribeRes unsubRes) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onUnsubRes, default handler,topic=" + unsubRes.topic_name + ",suc=" + unsubRes.success + ",result=" + unsubRes.result_code);
        // As with subscribe, a failed unsubscribe is logged and ignored.
        return RtsStateType.SessionStateignore;
    }
}
