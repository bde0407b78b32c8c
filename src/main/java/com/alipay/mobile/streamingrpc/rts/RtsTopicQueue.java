/*
 * Tracks subscribe and unsubscribe requests per topic until the server acknowledges them, so that
 * unacknowledged ones can be rebuilt and sent again. onSub and onUnsub build a request tagged with
 * the next sequence id and record it as pending. Each one cancels the opposite pending request for
 * the same topic, so only the latest intent survives. onSubRes and onUnsubRes drop the pending
 * entry unless the reply's id is older than the last one issued for that topic. The resend methods
 * rebuild every pending request with fresh ids and record them, so replies to earlier copies are
 * then ignored.
 */
package com.alipay.mobile.streamingrpc.rts;

import com.alipay.mobile.common.transport.utils.LogCatUtil;
import com.alipay.mobile.streamingrpc.rts.pb.RtsAttr;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdSubscribeRes;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeReq;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmdUnsubscribeRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtsTopicQueue {
    private static final String TAG = "RtsTopicQueue";
    /**
     * Next sequence id to hand out, starting at 1; every request built by either kind takes one
     * and increments it, so ids keep rising across both kinds.
     */
    private long sequenceId = 1;
    /**
     * Subscriptions awaiting a reply, keyed by topic, holding the arguments needed to rebuild the
     * request.
     */
    private Map<String, SubscribeQueueItem> subQueue = new HashMap<>();
    /**
     * Sequence id of the most recent subscribe request sent for each topic in subQueue.
     */
    private Map<String, Long> subSeq = new HashMap<>();
    private Map<String, Long> unsubQueue = new HashMap<>();// topic, seq_id

    /**
     * Arguments of a pending subscription; both fields keep the caller's list and map references
     * exactly as passed.
     */
    public class SubscribeQueueItem {
        public List<String> payloads;
        public Map<String, String> extAttr;
    }


    public RtsTopicQueue() {
    }


    /**
     * Builds the request first, then records it as pending; an empty whitelist or attribute map
     * leaves the field unset, just as null does.
     */
    public synchronized RtsCmdSubscribeReq onSub(String topic, List<String> payloadTypeWhiteList, Map<String, String> extAttr) {
        final long seqid = sequenceId++;
        LogCatUtil.info(TAG, "onSub topic=" + topic
                + ", payloadTypes=" + payloadTypeWhiteList + ", extAttr=" + extAttr + ",seq_id=" + seqid);
        RtsCmdSubscribeReq req = new RtsCmdSubscribeReq();
        req.topic_name = topic;
        req.seq_id = seqid;
        if (payloadTypeWhiteList != null && payloadTypeWhiteList.size() > 0) {
            req.payload_type_white_list = payloadTypeWhiteList;
        }
        if (extAttr != null && !extAttr.isEmpty()) {
            // Each map entry becomes one key/value RtsAttr, in the map's iteration order.
            List<RtsAttr> rtsAttrList = new ArrayList<>();
            for (Map.Entry<String, String> entry : extAttr.entrySet()) {
                RtsAttr rtsAttr = new RtsAttr();
                rtsAttr.key = entry.getKey();
                rtsAttr.value = entry.getValue();
                rtsAttrList.add(rtsAttr);
            }
            req.ext_attr = rtsAttrList;
        }
        synchronized (this) {
            // A new subscribe overrides a pending unsubscribe for the same topic, so a later
            // resend sends only the subscribe.
            unsubQueue.remove(topic);
            SubscribeQueueItem queueItem = new SubscribeQueueItem();
            queueItem.payloads = payloadTypeWhiteList;
            queueItem.extAttr = extAttr;
            subQueue.put(topic, queueItem);
            subSeq.put(topic, seqid);
        }
        return req;
    }

    public void onSubRes(RtsCmdSubscribeRes res) {
        LogCatUtil.info(TAG, "onSubRes topic=" + res.topic_name + ",seq_id=" + res.seq_id);
        synchronized (this) {
            Long seqid = subSeq.get(res.topic_name);
            // Stale replies are ignored: if subscribe seq 3 was resent as seq 5, a reply for 3
            // keeps the topic pending until the reply for 5 arrives. A reply with no seq_id, or
            // for a topic with no recorded id, clears the entry.
            if (seqid != null && res.seq_id != null && res.seq_id < seqid) {
                LogCatUtil.info(TAG, "onSubRes topic=" + res.topic_name + ",cur seq_id=" + seqid + ",ignored");
                return;
            }
            subQueue.remove(res.topic_name);
            subSeq.remove(res.topic_name);
        }
    }

    public synchronized RtsCmdUnsubscribeReq onUnsub(String topic) {
        final long seqid = sequenceId++;
        LogCatUtil.info(TAG, "onUnsub topic=" + topic + ", seq_id=" + seqid);
        RtsCmdUnsubscribeReq req = new RtsCmdUnsubscribeReq();
        req.topic_name = topic;
        req.seq_id = seqid;
        synchronized (this) {
            // Unsubscribing cancels any pending subscribe for the topic, including its recorded
            // id.
            subQueue.remove(topic);
            subSeq.remove(topic);
            unsubQueue.put(topic, seqid);
        }
        return req;
    }

    public void onUnsubRes(RtsCmdUnsubscribeRes res) {
        LogCatUtil.info(TAG, "onUnsubRes topic=" + res.topic_name + ",seq_id=" + res.seq_id);
        synchronized (this) {
            Long seqid = unsubQueue.get(res.topic_name);
            // Same staleness rule as onSubRes, applied to the latest unsubscribe id.
            if (seqid != null && res.seq_id != null && res.seq_id < seqid) {
                LogCatUtil.info(TAG, "onUnsubRes topic=" + res.topic_name + ",cur seq_id=" + seqid + ",ignored");
                return;
            }
            unsubQueue.remove(res.topic_name);
        }
    }

    public List<RtsCmdSubscribeReq> resendSubAll() {
        List<RtsCmdSubscribeReq> ret = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, SubscribeQueueItem> entry : subQueue.entrySet()) {
                // Every resent request gets a fresh id, recorded in subSeq below, so replies to
                // the earlier copies fail the staleness check.
                final long seqid = sequenceId++;
                LogCatUtil.info(TAG, "resendSubAll topic=" + entry.getKey()
                        + ", payloadTypes=" + entry.getValue().payloads
                        + ", extAttr=" + entry.getValue().extAttr
                        + ", seq_id=" + seqid);
                RtsCmdSubscribeReq req = new RtsCmdSubscribeReq();
                req.topic_name = entry.getKey();
                req.seq_id = seqid;
                if (entry.getValue() != null) {
                    if (entry.getValue().payloads != null && entry.getValue().payloads.size() > 0) {
                        req.payload_type_white_list = entry.getValue().payloads;
                    }
                    if (entry.getValue().extAttr != null && !entry.getValue().extAttr.isEmpty()) {
                        List<RtsAttr> rtsAttrList = new ArrayList<>();
                        for (Map.Entry<String, String> entry2 : entry.getValue().extAttr.entrySet()) {
                            RtsAttr rtsAttr = new RtsAttr();
                            rtsAttr.key = entry2.getKey();
                            rtsAttr.value = entry2.getValue();
                            rtsAttrList.add(rtsAttr);
                        }
                        req.ext_attr = rtsAttrList;
                    }
                }
                subSeq.put(req.topic_name, seqid);
                ret.add(req);
            }
        }
        return ret;
    }

    public List<RtsCmdUnsubscribeReq> resendUnsubAll() {
        List<RtsCmdUnsubscribeReq> ret = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Long> entry : unsubQueue.entrySet()) {
                final long seqid = sequenceId++;
                LogCatUtil.info(TAG, "resendUnsubAll topic=" + entry.getKey() + ",seq_id=" + seqid);
                RtsCmdUnsubscribeReq req = new RtsCmdUnsubscribeReq();
                req.topic_name = entry.getKey();
                req.seq_id = seqid;
                // Updating the entry in place while iterating changes no keys, so the loop stays
                // valid and onUnsubRes then compares against the new id.
                entry.setValue(seqid);
                ret.add(req);
            }
        }
        return ret;
    }
}
