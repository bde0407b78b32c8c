/*
 * Restores message order for one priority level. Each server package holds a contiguous run of
 * msgs ending at max_msg_id. recv delivers a package only when it continues on from ackSeq, adding
 * any later runs held in msgQueue. Otherwise it caches the package and returns an empty package
 * whose max_msg_id is the current ackSeq, as an acknowledgement. setSyncPoint moves that point
 * forward from outside.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.api.RtsPackage;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdServerMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsg;
import com.alipay.mobile.streamingrpc.rts.pb.RtsMsgQueuePriority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RtsRecvQueue {

    private static final String TAG = "RtsRecvQueue";

    private static final String QNAME_LOW = "Rcv_Q_Low";
    private static final String QNAME_HIGH = "Rcv_Q_High";

    private final RtsPackage.MessagePrio prio;      // 消息优先级
    private Map<Long, RtsMsg>            msgQueue;  // 实现乱序接收的消息缓存
    /**
     * The highest ID that has arrived, cached ones included. When it is above ackSeq, msgQueue may
     * hold messages waiting behind a gap.
     */
    private long                         rcvSeq;    // 用于发现消息丢失
    private long                         ackSeq;    // 接收确认点

    public RtsRecvQueue(RtsPackage.MessagePrio prio) {
        this.prio = prio;
        this.msgQueue = Collections.synchronizedMap(new HashMap<Long, RtsMsg>());
        this.rcvSeq = 0;
        this.ackSeq = 0;
    }

    public RtsCmdServerMsg recv(RtsCmdServerMsg serverMsg) {
        LogCatUtil.info(TAG, "[" + queueName() + "] recv msg, maxMsgId=" + serverMsg.max_msg_id
                + ",count=" + serverMsg.msgs.size() + ", pkgId=" + serverMsg.pkg_id);
        if (serverMsg.max_msg_id > 0 && serverMsg.msgs.size() > 0) {
            // 保证增量消息的顺序
            if (ackSeq >= serverMsg.max_msg_id - serverMsg.msgs.size() && ackSeq < serverMsg.max_msg_id) {
                // Later messages are cached. The package's own IDs are removed from the cache, and
                // cached successors are appended while the IDs stay contiguous. Example: ackSeq 5
                // with 9 and 10 cached; package 6 to 8 gets 9 and 10 added, and max_msg_id becomes
                // 10.
                if (rcvSeq > serverMsg.max_msg_id) {
                    long curID = serverMsg.max_msg_id-serverMsg.msgs.size();
                    while(++curID <= serverMsg.max_msg_id) {
                        LogCatUtil.info(TAG, "[" + queueName() + "] remove cached dup msg, msg_id=" + curID);
                        msgQueue.remove(curID);
                    }
                    // 在消息缓存中查找，后续的顺序到达的消息
                    long msgID = serverMsg.max_msg_id;
                    while (++msgID <= rcvSeq) {
                        RtsMsg newMsg = msgQueue.get(msgID);
                        if (newMsg == null) {
                            LogCatUtil.info(TAG, "[" + queueName() + "] msg missing, msg_id=" + msgID);
                            break;
                        }

                        // 将缓存中的后续消息合并到服务端下发的消息中
                        serverMsg.msgs.add(newMsg);
                        msgQueue.remove(msgID);
                        serverMsg.max_msg_id = msgID;
                    }
                }
                else {
                    // Nothing was cached beyond this package, so whatever msgQueue still holds is
                    // at or below the new point and is dropped.
                    rcvSeq = serverMsg.max_msg_id;
                    if (msgQueue.isEmpty() == false) {
                        LogCatUtil.info(TAG, "[" + queueName() + "] remove old cached msg, count=" + msgQueue.size());
                        msgQueue.clear();
                    }
                }

                // 无论如何，确认已收到消息
                ackSeq = serverMsg.max_msg_id;
                return serverMsg;
            }

            // 缓存乱序的消息
            if (ackSeq < serverMsg.max_msg_id - serverMsg.msgs.size()) {
                LogCatUtil.info(TAG, "[" + queueName() + "] disodered msg, local ackSeq=" + ackSeq);
                long msgID = serverMsg.max_msg_id - serverMsg.msgs.size() + 1;
                for(int i=0; i<serverMsg.msgs.size(); i++) {
                    long msgIDInPkg = i + msgID;
                    if (msgQueue.containsKey(msgIDInPkg)) {
                        LogCatUtil.info(TAG, "[" + queueName() + "] duplicate cache msg, msg_id="+msgIDInPkg);
                        continue;
                    }

                    RtsMsg rtsMsg = serverMsg.msgs.get(i);
                    LogCatUtil.info(TAG, "[" + queueName() + "] cache msg, cal_msg_id="+msgIDInPkg+",rcv_msg_id="+rtsMsg.msg_id);
                    msgQueue.put(msgIDInPkg, rtsMsg);
                    if (rcvSeq < msgIDInPkg) {
                        rcvSeq = msgIDInPkg;
                    }
                }
            }

            // 重复接收到的消息
            if (ackSeq >= serverMsg.max_msg_id) {
                LogCatUtil.info(TAG, "[" + queueName() + "] duplicate acked msg, local ackSeq=" + ackSeq);
            }

            // A package that is not delivered in order yields an empty package carrying the
            // unchanged ackSeq, plus the incoming pkg_id and server timestamp.
            RtsCmdServerMsg empty = new RtsCmdServerMsg();
            empty.queue_priority = this.prio == RtsPackage.MessagePrio.MessagePrioLow ? RtsMsgQueuePriority.LOW : RtsMsgQueuePriority.HIGH;
            empty.max_msg_id = this.ackSeq;
            empty.msgs = new ArrayList<RtsMsg>();
            empty.server_timestamp = serverMsg.server_timestamp;
            empty.pkg_id = serverMsg.pkg_id;

            return empty;
        }
        // A package with max_msg_id 0 or with no messages gets neither delivery nor
        // acknowledgement.
        return null;
    }

    private final String queueName() {
        return this.prio == RtsPackage.MessagePrio.MessagePrioLow ? QNAME_LOW : QNAME_HIGH;
    }

    public void setSyncPoint(long msgId) {
        // Only forward moves are accepted, and rcvSeq is raised along with ackSeq so it never
        // falls behind it.
        if (msgId > 0 && msgId > this.ackSeq) {
            LogCatUtil.info(TAG, "[" + queueName() + "] current rcvSeq=" + rcvSeq
                    + ",force update syncPoint, from=" + ackSeq + " to=" + msgId);
            ackSeq = msgId;
            if (rcvSeq < ackSeq)
                rcvSeq = ackSeq;
        }
        else
        {
            LogCatUtil.info(TAG, "[" + queueName() + "] current rcvSeq=" + rcvSeq
                    + ",cancel update syncPoint, cur=" + ackSeq + " new=" + msgId);
        }
    }

    public long syncPoint() {
        return ackSeq;
    }
}
