/*
 * Handles the opening acks a session receives while connecting. It records which acks have arrived
 * in three flags and returns SessionStateOnline once every ack its meeting type needs is in: RAW
 * needs only the connect ack, CREATE needs the connect and create acks, and JOIN needs the connect
 * and join acks, in either order. A failed ack of any kind gives SessionStateError.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdConnectRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdCreateMeetingRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdJoinMeetingRes;

public class RtsSessionStateConnecting extends RtsSessionStateBase {

    private final static String TAG = "RtsSessionStateConnecting";
    /**
     * Each flag is set to true by the success path of its handler and never cleared in this class.
     */
    private boolean connAck = false;
    private boolean createAck = false;
    private boolean joinAck = false;

    public RtsSessionStateConnecting(RtsMeetingType type) {
        super(type);
    }

    @Override
    public final String stateName() {
        return "Connecting";
    }

    @Override
    public RtsStateType onConnectRes(RtsCmdConnectRes connAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onConnectRes, suc=" + connAck.success +", code=" + connAck.result_code);
        if (connAck.success) {
            this.connAck = true;
            if (getMeetingType() == RtsMeetingType.RAW) {
                return RtsStateType.SessionStateOnline;
            } else if (getMeetingType() == RtsMeetingType.CREATE && this.createAck) {
                return RtsStateType.SessionStateOnline;
            } else if (getMeetingType() == RtsMeetingType.JOIN && this.joinAck) {
                return RtsStateType.SessionStateOnline;
            } else {
                LogCatUtil.info(TAG, "[" + stateName() + "] onConnectRes OK, need wait: " + ((getMeetingType() == RtsMeetingType.CREATE) ? "CreateAck" : "JoinAck"));
                return RtsStateType.SessionStateignore;
            }
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    @Override
    public RtsStateType onCreateRes(RtsCmdCreateMeetingRes createMeetingAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onCreateRes, suc=" + createMeetingAck.success + ", meetingID=" + createMeetingAck.meeting_id);
        if (createMeetingAck.success) {
            this.createAck = true;
            // A create ack on a JOIN or RAW session is still recorded but never leads to
            // SessionStateOnline from this handler.
            if ((getMeetingType() == RtsMeetingType.CREATE) && this.connAck) {
                return RtsStateType.SessionStateOnline;
            } else {
                LogCatUtil.info(TAG, "[" + stateName() + "] onCreateRes OK, need wait: ConnectRes");
                return RtsStateType.SessionStateignore;
            }
        } else {
            return RtsStateType.SessionStateError;
        }
    }

    @Override
    public RtsStateType onJoinRes(RtsCmdJoinMeetingRes joinMeetingAck) {
        LogCatUtil.info(TAG, "["+ stateName() +"] onJoinRes, suc=" + joinMeetingAck.success +", code=" + joinMeetingAck.result_code);
        if (joinMeetingAck.success) {
            this.joinAck = true;
            // The join handler mirrors the create one: a JOIN session goes online here only if the
            // connect ack was already seen.
            if ((getMeetingType() == RtsMeetingType.JOIN) && this.connAck) {
                return RtsStateType.SessionStateOnline;
            } else {
                LogCatUtil.info(TAG, "[" + stateName() + "] onJoinRes OK, need wait: ConnectRes");
                return RtsStateType.SessionStateignore;
            }
        } else {
            return RtsStateType.SessionStateError;
        }
    }
}
