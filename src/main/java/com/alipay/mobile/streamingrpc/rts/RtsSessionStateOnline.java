/*
 * Keeps one send queue and one receive queue for each message priority while the session is
 * online. It routes outgoing messages, server acks and RTT queries to a send queue, and incoming
 * server messages and sync points to a receive queue. Low priority picks the low queue and any
 * other value picks the high one. The queues live as long as this object, so state kept in them
 * carries over from one call to the next. The other methods only build protocol command objects
 * and hand them back to the caller, which does the sending.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.pb.AppStatus;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdAppStatusChange;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdBizStatusChange;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdClientMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdLeave;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerAck;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsgQueuePriority;

import java.util.List;

// Online: 有数据发送和接收
public class RtsSessionStateOnline extends RtsSessionStateBase {

    /**
     * Send queues: getAvgRtt, resetRttRecord, getCachedMsg, onSend and onMessageRes each choose
     * one of these by priority.
     */
    private RtsSendQueue sndQueueLow;
    private RtsSendQueue sndQueueHigh;

    /**
     * Receive queues: setSyncPoint, syncPoint and onMessage choose one of these by priority.
     */
    private RtsRecvQueue rcvQueueLow;
    private RtsRecvQueue rcvQueueHigh;

    private static final String TAG = "RtsSessionStateOnline";

    /**
     * Each state object builds its own four queues; no other state object shares them.
     */
    public RtsSessionStateOnline(RtsMeetingType meetingType) {
        super(meetingType);
        sndQueueLow = new RtsSendQueue(RtsPackage.MessagePrio.MessagePrioLow);
        sndQueueHigh = new RtsSendQueue(RtsPackage.MessagePrio.MessagePrioHigh);

        rcvQueueLow = new RtsRecvQueue(RtsPackage.MessagePrio.MessagePrioLow);
        rcvQueueHigh = new RtsRecvQueue(RtsPackage.MessagePrio.MessagePrioHigh);
    }

    public final String stateName() {
        return "Online";
    }

    /**
     * Only MessagePrioLow reads the low queue; High, or any other value, reads the high queue.
     */
    public long getAvgRtt(RtsPackage.MessagePrio prio) {
        long rtt = 0;
        if (prio == RtsPackage.MessagePrio.MessagePrioLow) {
            rtt = sndQueueLow.getAvgRtt();
        } else {
            rtt = sndQueueHigh.getAvgRtt();
        }
        return rtt;
    }

    /**
     * Clears the RTT records of both send queues at once; there is no way to reset just one
     * priority.
     */
    public void resetRttRecord() {
        sndQueueLow.resetRttRecord();
        sndQueueHigh.resetRttRecord();
    }


    /**
     * Returns whatever resendAll produces on the chosen send queue; the caller must send that
     * command itself.
     */
    public RtsCmdClientMsg getCachedMsg(RtsPackage.MessagePrio prio) {
        RtsCmdClientMsg msg;
        if (prio == RtsPackage.MessagePrio.MessagePrioLow) {
            msg = sndQueueLow.resendAll();
        } else {
            msg = sndQueueHigh.resendAll();
        }
        return msg;
    }

    /**
     * The value goes into the receive queue for that priority, and syncPoint reads it back from
     * the same queue, so Low and High sync points are kept apart.
     */
    public void setSyncPoint(RtsPackage.MessagePrio prio, long out_sync_point) {
        if (prio == RtsPackage.MessagePrio.MessagePrioLow) {
            rcvQueueLow.setSyncPoint(out_sync_point);
        } else {
            rcvQueueHigh.setSyncPoint(out_sync_point);
        }
    }

    public long syncPoint(RtsPackage.MessagePrio prio) {
        if (prio == RtsPackage.MessagePrio.MessagePrioLow) {
            return rcvQueueLow.syncPoint();
        }
        return rcvQueueHigh.syncPoint();
    }


    /**
     * Only builds the request; nothing is queued or sent here.
     */
    public RtsCmdSubscribeReq onSub(String topicName, List<String> payloadTypes) {
        LogCatUtil.info(TAG, "[" + stateName() + "] onSub "
                + ",topic=" + topicName
                + ",payloadTypes=" + payloadTypes);

        RtsCmdSubscribeReq req = new RtsCmdSubscribeReq();
        req.topic_name = topicName;
        // A null or empty list leaves payload_type_white_list unset rather than setting an empty
        // list.
        if (payloadTypes != null && payloadTypes.size() > 0) {
            req.payload_type_white_list = payloadTypes;
        }
        return req;
    }

    public RtsCmdUnsubscribeReq onUnsub(String topicName) {
        LogCatUtil.info(TAG, "[" + stateName() + "] onUnsub"
                + ",topic=" + topicName);

        RtsCmdUnsubscribeReq req = new RtsCmdUnsubscribeReq();
        req.topic_name = topicName;
        return req;
    }

    /**
     * Routes by msg.queue_priority: LOW goes to the low receive queue, and any other value, null
     * included, goes to the high one; the queue's recv result is returned.
     */
    public RtsCmdServerMsg onMessage(RtsCmdServerMsg msg) {

        LogCatUtil.info(TAG, "[" + stateName() + "] onMessage"
                + ", queue=" + (msg.queue_priority == RtsMsgQueuePriority.LOW ? "Low" : "High")
                + ",max_msg_id=" + msg.max_msg_id);

        if (msg.queue_priority == RtsMsgQueuePriority.LOW) {
            return rcvQueueLow.recv(msg);
        }
        return rcvQueueHigh.recv(msg);
    }

    /**
     * The priority on the message is overwritten before the queue is chosen, so the priority the
     * caller asked for has no effect on routing.
     */
    public RtsCmdClientMsg onSend(RtsMessage msg) {
        LogCatUtil.info(TAG, "[" + stateName() + "] onSend"
                + ",type=" + msg.getPayloadType()
                + ",remote_id=" + msg.getRemoteID()
                + ",biz_id=" + msg.getBizID());

        // every message is sent with high priority
        msg.setPrio(RtsPackage.MessagePrio.MessagePrioHigh);
        if (msg.getPrio() == RtsPackage.MessagePrio.MessagePrioLow) {
            return sndQueueLow.send(msg);
        }
        return sndQueueHigh.send(msg);
    }

    /**
     * Builds a plain leave command and does not touch the queues.
     */
    public RtsCmdLeave onLeave() {
        LogCatUtil.info(TAG, "[" + stateName() + "] onLeave");

        return new RtsCmdLeave();
    }

    public RtsCmdBizStatusChange onBizStatusChange(String bizStatus) {
        RtsCmdBizStatusChange msg = new RtsCmdBizStatusChange();
        msg.biz_status = bizStatus;
        return msg;
    }

    /**
     * true maps to FOREGROUND and false to BACKGROUND.
     */
    public RtsCmdAppStatusChange onAppStatusChange(boolean isForeground) {
        RtsCmdAppStatusChange msg = new RtsCmdAppStatusChange();
        msg.app_status = isForeground ? AppStatus.FOREGROUND : AppStatus.BACKGROUND;
        return msg;
    }

    /**
     * The ack is handed to the send queue whose priority matches ack.queue_priority, with LOW
     * going to low and anything else to high; resend's result is returned for the caller to send.
     */
    public RtsCmdClientMsg onMessageRes(RtsCmdServerAck ack) {

        LogCatUtil.info(TAG, "[" + stateName() + "] onMessageRes"
                + ",queue=" + (ack.queue_priority == RtsMsgQueuePriority.LOW ? "Low" : "High")
                + ",syncPoint=" + ack.sync_point);

        if (ack.queue_priority == RtsMsgQueuePriority.LOW) {
            return sndQueueLow.resend(ack);
        }
        return sndQueueHigh.resend(ack);
    }
}
