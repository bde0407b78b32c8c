/*
 * Tracks outgoing messages for one priority level so they can be resent and timed. send numbers
 * each message from sndSeq, keeps it in msgQueue and records its send time in rttRecord. resend
 * handles the server's sync point: it drops acknowledged messages and adds their round-trip times
 * to avgRtt, or resends the next message when the same point is acknowledged again. resendAll
 * builds one package from every unacknowledged message. The IDs and both maps change together
 * under the object's lock.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.api.RtsMessage;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdClientMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerAck;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsgQueuePriority;
import com.alipay.mobile.streamingrpc.rts.pb.RtsPrincipalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

public class RtsSendQueue {

    private static final String TAG = "RtsSendQueue";
    /**
     * Round-trip samples above this many milliseconds (30 seconds) are left out of the average.
     */
    private static final long MAX_RTT_VALUE = 30000;

    private static final String QNAME_LOW = "Snd_Q_Low";
    private static final String QNAME_HIGH = "Snd_Q_High";

    private final RtsPackage.MessagePrio prio;
    private Map<Long, Long>                   rttRecord; // 用于统计平均往返时延
    private Map<Long, RtsMsg>                msgQueue;  // 最近发送的消息队列，用于重传最近的消息
    private long                             sndSeq;    // 发送序列号，用于统计消息的ACK
    private long                             ackSeq;    // 已经ACK的序列号，用于统计重发最近的消息
    private long                             avgRtt;    // 平均往返时延
    private long                             rttCnt;    // 当前用于rtt计算的采样点

    public RtsSendQueue(RtsPackage.MessagePrio prio) {
        this.prio = prio;
        this.msgQueue = Collections
                .synchronizedMap(new HashMap<Long, RtsMsg>());
        this.rttRecord = Collections
                .synchronizedMap(new HashMap<Long, Long>());
        // IDs start at 1, so sndSeq is always the next ID to hand out, and ackSeq 0 means nothing
        // has been acknowledged.
        this.sndSeq = 1;
        this.ackSeq = 0;
        this.avgRtt = 0;
        this.rttCnt = 0;
    }

    private void updateRTT(long sendMsgId, long sendTimeInMill) {
        long rtt = System.currentTimeMillis() - sendTimeInMill;
        if (sendTimeInMill >0 && rtt > 0 && rtt <= MAX_RTT_VALUE) {
            // A running mean over the accepted samples. Example: avgRtt 100 after 3 samples, then
            // a 200 ms sample, gives (300+200)/4 = 125 by integer division.
            this.avgRtt = (this.avgRtt * this.rttCnt + rtt) / (this.rttCnt + 1);
            this.rttCnt++;
            LogCatUtil.info(TAG, "[" + queueName() + "] updateRTT, msg_id="
                    + sendMsgId + ",rtt=" + rtt + ",avgrtt=" + avgRtt
                    + ",rttCnt=" + rttCnt);
        }
        else
        {
            LogCatUtil.info(TAG, "[" + queueName() + "] updateRTT canceled, msg_id="
                    + sendMsgId + ",rtt=" + rtt);
        }
    }

    // 用于处理acksync包的消息同步点，做消息重发、确认
    public RtsCmdClientMsg resend(RtsCmdServerAck serverMsg) {
        // 确认消息，更新ackseq
        if (serverMsg.sync_point > ackSeq) {
            // Every ID from ackSeq+1 up to the sync point counts as acknowledged, so one ack
            // clears a whole run. Example: ackSeq 3 and sync_point 6 clear 4, 5 and 6.
            for (long resetID = ackSeq + 1; resetID <= serverMsg.sync_point; resetID++) {
                LogCatUtil.info(TAG, "[" + queueName() + "] send finish, msg_id="
                        + resetID + " ,ack_id=" + serverMsg.sync_point);
                Long sendTimeInMill = null;
                synchronized (this) {
                    msgQueue.remove(resetID);
                    ackSeq = resetID;
                    // Removing the send time means a later ack of the same ID never yields a
                    // second sample. IDs without a record, such as those sent before
                    // resetRttRecord, yield none.
                    sendTimeInMill = rttRecord.remove(ackSeq);
                }

                if (sendTimeInMill != null)
                {
                    updateRTT(resetID, sendTimeInMill);
                }
            }

            return null;
        }

        // 通知连续ack同一条消息（也就是获取ack前缀不一致的消息），此时需要重发后续的消息
        if (serverMsg.sync_point == ackSeq) {
            long resendID = ackSeq + 1;
            RtsMsg rtsMsg = msgQueue.get(resendID);
            if (rtsMsg == null) {
                LogCatUtil.error(TAG, "[" + queueName() + "] dup ack, ack_id=" + ackSeq + " ,resend canceled for msg_id=" + resendID);
                return null;
            }

            RtsCmdClientMsg empty = new RtsCmdClientMsg();
            empty.queue_priority = this.prio == RtsPackage.MessagePrio.MessagePrioLow ? RtsMsgQueuePriority.LOW : RtsMsgQueuePriority.HIGH;
            empty.max_msg_id = rtsMsg.msg_id;
            empty.msgs = new ArrayList<RtsMsg>();
            empty.msgs.add(rtsMsg);

            LogCatUtil.info(TAG, "[" + queueName() +  "] dup ack, resend msg_id=" + rtsMsg.msg_id + ",==? baseSeq=" + resendID);
            return empty;
        }

        // A sync point below ackSeq is stale and is only logged.
        LogCatUtil.error(TAG, "[" + queueName() +  "] dup ack, ack_id=" + serverMsg.sync_point + ",local_ack_id=" + ackSeq);
        return null;
    }

    public RtsCmdClientMsg resendAll() {

        List<RtsMsg> msgs = new ArrayList<>();
        long maxMsgID = 0;
        synchronized (this) {
            // 查看是否需要重发最近发送的消息
            for (long msgID = ackSeq + 1; msgID < sndSeq; msgID++) {
                RtsMsg msg = msgQueue.get(msgID);
                if (msg == null) {
                    LogCatUtil.error(TAG, "[" + queueName() +  "] resendAll error, msg_id=" + msgID + ", not found");
                    return null;
                }
                LogCatUtil.info(TAG, "[" + queueName() +  "] resendAll , found msg_id=" + msgID);
                msgs.add(msg);
                maxMsgID = msgID;
            }
        }

        // An empty range, meaning every sent message is acknowledged, returns null.
        if (msgs.size() <= 0) {
            return null;
        }

        RtsCmdClientMsg clientMsg = new RtsCmdClientMsg();
        clientMsg.queue_priority = this.prio == RtsPackage.MessagePrio.MessagePrioLow ? RtsMsgQueuePriority.LOW : RtsMsgQueuePriority.HIGH;
        clientMsg.max_msg_id = maxMsgID;
        clientMsg.msgs = msgs;

        LogCatUtil.info(TAG, "[" + queueName() +  "] resendAll OK, max msg_id=" + maxMsgID + ",count=" + msgs.size());
        return clientMsg;
    }

    public void resetRttRecord(){
        synchronized (this) {
            // After clearing, acks for messages already sent give no RTT samples; only messages
            // sent afterwards are timed.
            this.rttRecord.clear();
        }
    }

    // 用于处理上行消息的发送，返回RtsCmd，类型为CmdClient
    public RtsCmdClientMsg send(RtsMessage msg) {
        // 构造rtsmsg消息
        RtsMsg rtsMsg = new RtsMsg();
        rtsMsg.payload_type = msg.getPayloadType();
        rtsMsg.payload = msg.getPayload();
        // Private messages go to a member, meeting messages to a meeting, and every other type to
        // a topic.
        rtsMsg.receiver_type = msg.getType() == RtsPackage.MessageType.MessageTypePrivate ? RtsPrincipalType.MEMBER : msg.getType() == RtsPackage.MessageType.MessageTypeMeeting ? RtsPrincipalType.MEETING : RtsPrincipalType.TOPIC;
        rtsMsg.receiver_id = msg.getRemoteID();
        rtsMsg.biz_id = msg.getBizID();
        synchronized (this) {
            // ID assignment, caching and timing share one lock, so concurrent senders get
            // distinct, consecutive IDs that match their map entries.
            rtsMsg.msg_id = sndSeq++;
            msgQueue.put(rtsMsg.msg_id, rtsMsg);
            rttRecord.put(rtsMsg.msg_id, System.currentTimeMillis());
        }

        RtsCmdClientMsg empty = new RtsCmdClientMsg();
        // The package priority here comes from the message itself, while resend and resendAll take
        // it from the queue's own prio.
        empty.queue_priority = msg.getPrio() == RtsPackage.MessagePrio.MessagePrioLow ? RtsMsgQueuePriority.LOW : RtsMsgQueuePriority.HIGH;
        empty.max_msg_id = rtsMsg.msg_id;
        empty.msgs = new ArrayList<RtsMsg>();
        empty.msgs.add(rtsMsg);

        ByteString payload = rtsMsg.payload;
        LogCatUtil.info(TAG, "[" + queueName() +  "] send msg_id=" + rtsMsg.msg_id + " ,payload_type="+rtsMsg.payload_type+" ,payload_len="+(payload==null?0:payload.size()));
        return empty;
    }

    private final String queueName() {
        return this.prio == RtsPackage.MessagePrio.MessagePrioLow ? QNAME_LOW : QNAME_HIGH;
    }

    public long getAvgRtt() {
        return this.avgRtt;
    }
}
