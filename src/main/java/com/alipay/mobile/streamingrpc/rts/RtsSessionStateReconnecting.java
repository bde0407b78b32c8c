/*
 * Tracks the reconnect handshake, where a reconnect response and a rejoin response can arrive in
 * either order. Each successful response sets its own flag. SessionStateOnline is returned only
 * once both flags are set, except for RAW meetings, which need only the reconnect response. A
 * failed response of either kind returns SessionStateError, and SessionStateignore means keep
 * waiting. doReconnect clears both flags and must run before each new attempt, or a flag left from
 * an earlier attempt would count.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdReJoinRes;

public class RtsSessionStateReconnecting extends RtsSessionStateBase{

    /**
     * Both flags start false and are set only by successful responses.
     */
    private boolean reConnAck = false;
    private boolean reJoinAck = false;

    private static final String TAG = "RtsSessionStateReconnecting";

    public RtsSessionStateReconnecting(RtsMeetingType meetingType){
        super(meetingType);
    }

    public final String stateName() {
        return "Reconnecting";
    }

    public void doReconnect() {
        reConnAck = false;
        reJoinAck = false;
    }

    /**
     * Example: the reconnect response succeeds first for a non-RAW meeting, so the result is
     * ignore; a later successful rejoin response sees reConnAck set and returns Online.
     */
    public RtsStateType onReconnectRes(RtsCmdReConnectRes res) {
        LogCatUtil.info(TAG, "[" + stateName() + "] onReconnectRes,"
                + " suc=" + res.success
                + ", code=" + res.result_code
                + ",lowSync=" + res.low_priority_sync_point
                + ",highSync=" + res.high_priority_sync_point);

        if (res.success) {
            reConnAck = true;
            if (getMeetingType() == RtsMeetingType.RAW) {
                return RtsStateType.SessionStateOnline;
            }

            if (reJoinAck) {
                return RtsStateType.SessionStateOnline;
            }

            LogCatUtil.info(TAG, "[" + stateName() + "] onReconnectRes OK, wait ReJoinRes");
            return RtsStateType.SessionStateignore;
        }
        return RtsStateType.SessionStateError;
    }

    /**
     * This method does not check the meeting type, so it always needs reConnAck before returning
     * Online.
     */
    public RtsStateType onRejoinRes(RtsCmdReJoinRes res) {
        LogCatUtil.info(TAG, "[" + stateName() + "] onRejoinRes,"
                + " suc=" + res.success
                + ", code=" + res.result_code
                + ",lowSync=" + res.low_priority_sync_point
                + ",highSync=" + res.high_priority_sync_point);

        if (res.success) {
            reJoinAck = true;
            if (reConnAck) {
                return RtsStateType.SessionStateOnline;
            }

            LogCatUtil.info(TAG, "[" + stateName() + "] onRejoinRes OK, wait ReconnectRes");
            return RtsStateType.SessionStateignore;
        }
        return RtsStateType.SessionStateError;
    }
}
